/*
 * Tests when H264.createEncoder returns an encoder, using codecs added to Robolectric's codec
 * list. An encoder named with a vendor prefix is used only while the hardware-encoder setting is
 * on. One whose name starts with OMX.google is passed over even with the setting on.
 */
package com.quavator.networksnes;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.media.MediaCodecInfo;
import android.media.MediaCodecInfo.CodecCapabilities;
import android.media.MediaCodecInfo.CodecProfileLevel;
import android.media.MediaFormat;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class H264Test {

    @Before
    public void forgetProbe() {
        // Test only: H264 keeps its hardware probe in statics for the process; cleared so each
        // case probes its own codec list.
        ReflectionHelpers.setStaticField(H264.class, "sCapabilitiesChecked", false);
        ReflectionHelpers.setStaticField(H264.class, "sSupported", false);
        ReflectionHelpers.setStaticField(H264.class, "sSupportedEncoderCodecInfo", null);
    }

    private static void addEncoder(String name) {
        // Every added codec advertises AVC Baseline at level 3.1, 1920x1080 and flexible YUV 420
        // input, so between cases only its name and the setting differ.
        CodecProfileLevel level = new CodecProfileLevel();
        level.profile = CodecProfileLevel.AVCProfileBaseline;
        level.level = CodecProfileLevel.AVCLevel31;
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName(name).setIsEncoder(true)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                        .setMediaFormat(MediaFormat.createVideoFormat("video/avc", 1920, 1080))
                        .setIsEncoder(true)
                        .setProfileLevels(new CodecProfileLevel[] {level})
                        .setColorFormats(new int[] {CodecCapabilities.COLOR_FormatYUV420Flexible})
                        .build())
                .build());
    }

    @Test
    public void hardwareEncoderIsUsedOnlyWhenTheSettingIsOn() {
        addEncoder("OMX.vendor.h264.encoder");
        Settings.setHwEncoderEnabled(false);
        // With the setting off, the result is null even though a matching encoder is listed.
        assertNull(H264.createEncoder(256, 224, 60, 512000));

        Settings.setHwEncoderEnabled(true);
        H264.Encoder encoder = H264.createEncoder(256, 224, 60, 512000);
        assertNotNull(encoder);
        encoder.close();
    }

    @Test
    public void softwareEncoderIsPassedOver() {
        addEncoder("OMX.google.h264.encoder");
        Settings.setHwEncoderEnabled(true);
        // The result is null because the only listed encoder is passed over.
        assertNull(H264.createEncoder(256, 224, 60, 512000));
    }
}
