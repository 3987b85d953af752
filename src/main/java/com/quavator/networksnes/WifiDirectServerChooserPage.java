package com.quavator.networksnes;

public class WifiDirectServerChooserPage extends BasePage {
}
