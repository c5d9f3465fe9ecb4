package unnamed;

// The owner that a Record is created for; Record keeps no reference to it.
final class RecordOwner {
}
