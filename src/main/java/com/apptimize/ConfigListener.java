/*
 * Acts as a ConfigManager listener that resends the variable keys through its EventSender on every
 * change notice, whatever changed.
 */
package com.apptimize;

/**
 * Tells the server the variable keys again when the config or the experiments change.
 */
class ConfigListener implements ConfigManager.Listener {
    private final EventSender sender;

    ConfigListener(EventSender sender, AccessMarker marker) {
        this.sender = sender;
    }

    @Override
    public void onConfigChanged() {
        sender.sendVariableKeys();
    }
}
