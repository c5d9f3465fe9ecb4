package unnamed;

public interface Comparator {
   int compare(Object o1, Object o2);
}
