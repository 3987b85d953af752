package com.quavator.networksnes;

public class LobbyPage extends BasePage {
}
