package unnamed;

// Action texts of system and plugin messages, "SUBJECT=..&DESC=..&RESPCONDITION=AUTO|MANUAL|SEMIAUTO&...":
// shown as subject and description, or run as a MessageAction.
public final class Formatter {
   // the texts carry all it needs; the session and chat window are not kept
   public Formatter(QqSession session, ChatWindow media) {
   }

   public static String format(String spec) {
      String subject = GeneralUtils.getQueryParam("SUBJECT", spec);
      String desc = GeneralUtils.getQueryParam("DESC", spec);
      if (subject.length() == 0 && desc.length() == 0) {
         return spec;
      }
      return subject.length() == 0 || desc.length() == 0 ? subject + desc : subject + "\n" + desc;
   }

   // the MessageAction that runs the action of the text, or null if the text names no condition
   public static MessageAction findAction(String spec) {
      if (GeneralUtils.getQueryParam("RESPCONDITION", spec).length() == 0) {
         return null;
      }
      MessageAction action = new MessageAction();
      action.create(GeneralUtils.getQueryParam("SUBJECT", spec), spec, false);
      return action;
   }

   public static void openExternal(String spec) {
      MessageAction action = findAction(spec);
      if (action == null) {
         return;
      }
      if (action.condition.equals("MANUAL")) {
         action.runManual(false);
      } else {
         action.runAuto();
      }
   }

   public static void showSystemMessage(String text) {
      new MessageAction().create(Strings.getString(14), text, false);
   }
}
