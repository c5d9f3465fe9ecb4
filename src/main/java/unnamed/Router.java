package unnamed;

// The way to the login page from the portal (its login prompt and its menu):
// shows the tab host on the login page, or on the friends once logged in; a given account logs in straight away.
final class Router {
   static void route(MainScreen app, String number, String password) {
      app.openChat(0);
      if (number != null && password != null) {
         app.loginPage.login(number, password);
      }
   }
}
