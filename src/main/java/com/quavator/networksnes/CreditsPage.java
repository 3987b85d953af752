/*
 * Builds the credits screen: it inflates the layout, fills in a version line, underlines the
 * license and privacy-policy text views and makes the page itself their click listener. Taps come
 * back to onClick, which maps each license link's view id to a raw text resource and moves to a
 * new LicensePage that carries that id in its arguments. The privacy-policy area and its URL text
 * both open a URI through an ACTION_VIEW intent.
 */
package com.quavator.networksnes;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class CreditsPage extends BasePage implements View.OnClickListener {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setTitle(getString(R.string.credits));

        View v = inflater.inflate(R.layout.page_credits, container, false);

        String appVerText = getString(R.string.app_version_text);
        TextView tv = (TextView) v.findViewById(R.id.app_version_tv);
        // The format string from app_version_text gets a fixed string and a fixed integer as its
        // two arguments.
        tv.setText(String.format(appVerText, "0.051", Integer.valueOf(10128)));

        // underlineTextView returns null when an id is absent from the layout, and these six
        // results are used without a null check, so the layout must contain every license link.
        View programLicenseLink = underlineTextView(v, R.id.program_license_link);
        View nestopiaLicenseLink = underlineTextView(v, R.id.nestopia_license_link);
        View raknetLicenseLink = underlineTextView(v, R.id.raknet_license_link);
        View miniupnpLicenseLink = underlineTextView(v, R.id.miniupnp_license_link);
        View libvpxLicenseLink = underlineTextView(v, R.id.libvpx_license_link);
        View openh264LicenseLink = underlineTextView(v, R.id.openh264_license_link);

        programLicenseLink.setOnClickListener(this);
        nestopiaLicenseLink.setOnClickListener(this);
        raknetLicenseLink.setOnClickListener(this);
        miniupnpLicenseLink.setOnClickListener(this);
        libvpxLicenseLink.setOnClickListener(this);
        openh264LicenseLink.setOnClickListener(this);

        // Unlike the license links, the privacy-policy views are checked for null, so the layout
        // may leave them out.
        tv = underlineTextView(v, R.id.privacy_policy_url_text);
        if (tv != null) tv.setOnClickListener(this);

        View privacyPolicy = v.findViewById(R.id.privacy_policy_area);
        if (privacyPolicy != null) privacyPolicy.setOnClickListener(this);

        return v;
    }

    /**
     * Replaces the view's current text with an underlined copy and returns the view, or null if
     * parent has no view with that id.
     */
    private TextView underlineTextView(View parent, int tvResId) {
        final TextView tv = (TextView) parent.findViewById(tvResId);
        if (tv != null) {
            final SpannableString spanString = new SpannableString(tv.getText());
            // The span covers offsets 0 to length, so all of the text is underlined; empty text
            // gets a zero-length span.
            spanString.setSpan(new UnderlineSpan(), 0, spanString.length(), 0);
            tv.setText(spanString);
        }
        return tv;
    }

    @Override
    public void onClick(View view) {
        int vid = view.getId();

        // The outer switch accepts only the license links, and the inner switch picks the raw
        // resource for each one.
        switch (vid) {
            case R.id.program_license_link:
            case R.id.nestopia_license_link:
            case R.id.raknet_license_link:
            case R.id.miniupnp_license_link:
            case R.id.libvpx_license_link:
            case R.id.openh264_license_link:
                try {
                    Bundle args = new Bundle();
                    switch (vid) {
                        case R.id.program_license_link:
                            args.putInt("LicensePage.LICENSE_RES_ID_KEY", R.raw.gpl_v3_license);
                            break;
                        case R.id.nestopia_license_link:
                            args.putInt("LicensePage.LICENSE_RES_ID_KEY", R.raw.snes9x_license);
                            break;
                        case R.id.raknet_license_link:
                            args.putInt("LicensePage.LICENSE_RES_ID_KEY", R.raw.raknet_license);
                            break;
                        case R.id.miniupnp_license_link:
                            args.putInt("LicensePage.LICENSE_RES_ID_KEY", R.raw.miniupnp_license);
                            break;
                        case R.id.libvpx_license_link:
                            args.putInt("LicensePage.LICENSE_RES_ID_KEY", R.raw.libvpx_license);
                            break;
                        case R.id.openh264_license_link:
                            args.putInt("LicensePage.LICENSE_RES_ID_KEY", R.raw.openh264_license);
                            break;
                        default: break;
                    }

                    // Any exception thrown while the page is built or shown is caught and dropped,
                    // so a failed tap leaves the credits page on screen.
                    BasePage page = BasePage.createPage(LicensePage.class);
                    page.setArguments(args);
                    goToPage(page);
                }
                catch (Exception ex) {
                    // nothing
                }
                break;

            case R.id.privacy_policy_area:
            case R.id.privacy_policy_url_text:
                openPrivacyPolicy();
                break;

            default:
                break;
        }
    }

    private void openPrivacyPolicy() {
        // The text of the privacy_policy_msg string resource is parsed as the URI to view.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.privacy_policy_msg)));
        startActivity(intent);
    }
}
