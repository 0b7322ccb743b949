package com.fs.ps.app.notification.manager;

import com.fs.ps.app.notification.event.NotificationEvent;

import org.springframework.context.event.EventListener;

/**
 * Turns published notification events into notifications; every manager receives every event.
 */
public interface INotificationManager {

    @EventListener
    void sendNotification(NotificationEvent notificationEvent);
}
