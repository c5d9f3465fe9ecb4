package unnamed;

// The text of a chat state beside the contact in the open-chats group.
final class ChatStateText {
   static String describe(ChatState state) {
      return (state.kind == 2 ? "\u53D1\u9001\u6587\u4EF6 " : "\u63A5\u6536\u6587\u4EF6 ") + state.code + "%";
   }
}
