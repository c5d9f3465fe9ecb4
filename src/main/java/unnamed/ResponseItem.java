package unnamed;

// An item of a server list (ResponseItemList): title, icon (a resource when source is 1, downloaded when 3) and action.
final class ResponseItem {
   long id;
   String title;
   String imageUrl;
   byte[] imageData;
   String content;
   int source;

   ResponseItem(ResponseItemList list) {
   }
}
