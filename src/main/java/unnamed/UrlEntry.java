package unnamed;

// An entry of the URL table (ShortcutMenu): its number, and parallel titles and URLs.
final class UrlEntry {
   byte id;
   String[] titles;
   String[] urls;

   UrlEntry(ShortcutMenu menu) {
   }
}
