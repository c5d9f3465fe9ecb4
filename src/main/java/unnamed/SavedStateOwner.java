package unnamed;

// The owner that a SavedGroups is created for; SavedGroups keeps no reference to it.
final class SavedStateOwner {
}
