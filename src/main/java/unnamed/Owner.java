package unnamed;

// The owner that a FieldSet is created for; FieldSet keeps no reference to it.
final class Owner {
}
