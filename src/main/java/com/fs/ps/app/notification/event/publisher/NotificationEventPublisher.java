/*
 * Passes notification events to Spring's application event publisher, which hands each event to
 * the listeners registered for its type.
 */
package com.fs.ps.app.notification.event.publisher;

import com.fs.ps.app.notification.event.NotificationEvent;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.stereotype.Component;

/**
 * Publishes notification events to the application's listeners, the notification managers.
 */
@Component
public class NotificationEventPublisher {

    /**
     * Field injection: the publisher is only set when Spring creates this component.
     */
    @Autowired
    private ApplicationEventPublisher applicationEventPublisher;

    public void publishEvent(NotificationEvent notificationEvent) {
        applicationEventPublisher.publishEvent(notificationEvent);
    }
}
