package unnamed;

/** Page-cache key of DualCache: the URL and the POST data that fetched the page. */
public final class ResourceKey {
   private final String name;
   private final byte[] data;

   public ResourceKey(String name, byte[] data) {
      this.name = name;
      this.data = data;
   }

   public final String getName() {
      return name;
   }

   public final boolean equals(Object o) {
      return o instanceof ResourceKey && name.equals(((ResourceKey) o).name)
            && HttpRequest.arraysEqual(data, ((ResourceKey) o).data);
   }

   public final int hashCode() {
      return name.hashCode();
   }
}
