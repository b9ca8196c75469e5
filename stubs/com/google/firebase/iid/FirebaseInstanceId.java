// Stand-in for Firebase's FirebaseInstanceId written for this project; not the library's code.
// One shared instance holding a token: the one last delivered to FirebaseInstanceIdService, else
// a random UUID made once.
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {

  private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

  private String token;

  private FirebaseInstanceId() {
  }

  public static FirebaseInstanceId getInstance() {
    return INSTANCE;
  }

  public synchronized String getToken() {
    if (token == null) {
      token = UUID.randomUUID().toString();
    }
    return token;
  }

  /** Used by FirebaseInstanceIdService when a refresh intent carries a token. */
  synchronized void setToken(String token) {
    this.token = token;
  }
}
