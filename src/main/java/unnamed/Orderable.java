package unnamed;

public interface Orderable {
   int compareTo(Object obj);
}
