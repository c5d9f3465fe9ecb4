package unnamed;

// An entry of the URL table (UrlTable): its number, and parallel titles and URLs.
final class UrlEntry {
   byte id;
   String[] titles;
   String[] urls;

   UrlEntry(UrlTable table) {
   }
}
