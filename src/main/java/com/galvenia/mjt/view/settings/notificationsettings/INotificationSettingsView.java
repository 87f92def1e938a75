/*
 * Marker contract for the notification settings view; it declares no methods.
 */
package com.galvenia.mjt.view.settings.notificationsettings;

public interface INotificationSettingsView {
}
