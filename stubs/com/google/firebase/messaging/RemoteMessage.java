// Stand-in for Firebase Cloud Messaging's RemoteMessage written for this project; not the
// library's code. Built from a Bundle of intent extras: the message id comes from
// "google.message_id", the notification title/body from "gcm.notification.title" and
// "gcm.notification.body".
package com.google.firebase.messaging;

import android.os.Bundle;

public class RemoteMessage {

  public static final String EXTRA_MESSAGE_ID = "google.message_id";
  public static final String EXTRA_NOTIFICATION_TITLE = "gcm.notification.title";
  public static final String EXTRA_NOTIFICATION_BODY = "gcm.notification.body";

  private final String messageId;
  private final Notification notification;

  public RemoteMessage(Bundle extras) {
    Bundle b = extras != null ? extras : new Bundle();
    messageId = stringOf(b, EXTRA_MESSAGE_ID);
    String title = stringOf(b, EXTRA_NOTIFICATION_TITLE);
    String body = stringOf(b, EXTRA_NOTIFICATION_BODY);
    notification = (title == null && body == null) ? null : new Notification(title, body);
  }

  @SuppressWarnings("deprecation") // Bundle.get: accept non-String values too
  private static String stringOf(Bundle b, String key) {
    Object value = b.get(key);
    return value == null ? null : value.toString();
  }

  public String getMessageId() {
    return messageId;
  }

  /** The notification payload, or null when the extras carry neither a title nor a body. */
  public Notification getNotification() {
    return notification;
  }

  public static class Notification {
    private final String title;
    private final String body;

    Notification(String title, String body) {
      this.title = title;
      this.body = body;
    }

    public String getTitle() {
      return title;
    }

    public String getBody() {
      return body;
    }
  }
}
