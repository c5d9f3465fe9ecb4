package unnamed;

// What a file transfer of an open chat is doing: kind 1 receiving, 2 sending; code the percent done, or 30 and 31
// while the other side has not accepted yet. The open-chats list keeps one per QQ number (MainScreen.chatStates).
final class ChatState {
   int kind;
   int code;
}
