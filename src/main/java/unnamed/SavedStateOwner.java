package unnamed;

// The owner that a SavedState is created for; SavedState keeps no reference to it.
final class SavedStateOwner {
}
