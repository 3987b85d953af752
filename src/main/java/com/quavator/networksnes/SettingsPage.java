package com.quavator.networksnes;

public class SettingsPage extends BasePage {
}
