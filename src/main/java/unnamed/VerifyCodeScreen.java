/*
 * Runs the verification-code step of login through a single shared instance that handleResult
 * builds on demand. handleResult loads the server's code image into the input form; for a request
 * it shows that form, and for an answer it either finishes the login or shows an error page.
 * commandAction moves between five pages recorded in state: 0 the input form, 1 confirm cancel
 * from the input, 2 waiting, 3 confirm cancel while waiting, 4 error. finishLogin drops the
 * instance, so the next request builds a fresh screen.
 */
package unnamed;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.TextField;

public final class VerifyCodeScreen implements CommandListener {
    private static final String titleText = Strings.getString(458);
    private static final String hintText = Strings.getString(459);
    private static final String cancelLoginText = Strings.getString(460);
    private static final String waitingText = Strings.getString(461);
    private static final String errorText = Strings.getString(462);
    private static final String emptyWarningText = Strings.getString(463);

    private MainScreen ui;
    private Form mainForm;
    private Form resultForm;
    private Image codeImage;
    /**
     * The code entry accepts at most 16 characters.
     */
    private TextField inputField = new TextField(titleText, "", 16, TextField.ANY);
    private int state = 0;
    private Command sendCommand;
    private Command okCommand;
    private Command backCommand;
    private Command closeCommand;
    private Command cancelCommand;
    private Command resumeCommand;
    /**
     * Set on the first kind 1 request so that the one-time setup in handleResult runs once per
     * instance. It must be set for an accepted answer to finish the login.
     */
    private boolean asking;
    // the friend search awaited a reply when the code was asked; cancelling the login stops it
    private boolean stopFriendSearch;

    private static VerifyCodeScreen instance;

    /**
     * codeImage is still null here, so the ImageItem starts empty until handleResult sets it.
     */
    private VerifyCodeScreen(MainScreen main) {
        sendCommand = new Command(Strings.getString(39), Command.SCREEN, 1);
        okCommand = new Command(Strings.getString(0), Command.SCREEN, 1);
        backCommand = new Command(Strings.getString(1), Command.BACK, 1);
        // closeCommand and backCommand share a label but differ in effect: back asks to cancel,
        // and close returns to the input.
        closeCommand = new Command(Strings.getString(1), Command.BACK, 1);
        cancelCommand = new Command(Strings.getString(2), Command.BACK, 1);
        resumeCommand = new Command(Strings.getString(1), Command.BACK, 1);
        asking = false;
        stopFriendSearch = false;
        ui = main;

        mainForm = new Form(titleText);
        mainForm.append(hintText);
        ImageItem imageItem = new ImageItem("", codeImage, ImageItem.LAYOUT_LEFT, "");
        mainForm.append(imageItem);
        mainForm.append(inputField);
        mainForm.addCommand(sendCommand);
        mainForm.addCommand(backCommand);
        mainForm.setCommandListener(this);

        // showPage rebuilds resultForm for each result page, replacing this one.
        resultForm = new Form("");
        resultForm.addCommand(okCommand);
        resultForm.addCommand(closeCommand);
        resultForm.setCommandListener(this);
        
    }

    /**
     * Leaves the screen with goBack and clears the shared instance, so the next handleResult
     * starts from a new screen with asking false.
     */
    private void resetState() {
        asking = false;
        ui.canvas.goBack();
        if(instance != null) {
            instance = null;
        }
    }

    /**
     * A session still waiting for a code is disconnected in every case. On cancel (accepted
     * false), a ready session is left alone; otherwise the login page's loggingIn flag is cleared
     * and the session is disconnected.
     */
    private void finishLogin(boolean accepted) {
        if(QqSession.isWaitingForCode()) {
            QqSession.disconnect();
        }
        if(accepted) {
            resetState();
            return;
        }
        if(QqSession.isReady()) {
            resetState();
            return;
        } else {
            ui.loginPage.loggingIn = false;
            QqSession.disconnect();
            resetState();
            return;
        }
    }

    /**
     * Each result page gets a fresh Form with its own commands: page 1 offers ok and close, 3
     * offers ok and resume, 2 offers cancel only, and 4 offers ok only. state takes i even when no
     * page matches.
     */
    private void showPage(int i) {
        if(i == 0) {
            ui.canvas.show(mainForm, false);
        } else if(i == 1) {
            resultForm = new Form("");
            resultForm.append(cancelLoginText);
            resultForm.addCommand(okCommand);
            resultForm.addCommand(closeCommand);
            resultForm.setCommandListener(this);
            ui.canvas.show(resultForm, false);
        } else if(i == 4) {
            resultForm = new Form("");
            resultForm.append(errorText);
            resultForm.addCommand(okCommand);
            resultForm.setCommandListener(this);
            ui.canvas.show(resultForm, false);
        } else if(i == 3) {
            resultForm = new Form("");
            resultForm.append(cancelLoginText);
            resultForm.addCommand(okCommand);
            resultForm.addCommand(resumeCommand);
            resultForm.setCommandListener(this);
            ui.canvas.show(resultForm, false);
        } else if(i == 2) {
            resultForm = new Form("");
            resultForm.append(waitingText);
            resultForm.addCommand(cancelCommand);
            resultForm.setCommandListener(this);
            ui.canvas.show(resultForm, false);
        }
        state = i;
    }

    // kind 1: the server asks for the code (with its image); kind 2: its answer to the code, result 0 accepted
    public static void handleResult(MainScreen ui, int kind, int result, String input, byte[] image) {
        if(instance == null) {
            instance = new VerifyCodeScreen(ui);
        }
        VerifyCodeScreen screen = instance;
        if(image != null && image.length > 0) {
            try {
                Image picture;
                int width;
                // Images wider than 128 pixels are scaled to width 128, keeping the aspect ratio,
                // so 200 by 100 becomes 128 by (100 << 7) / 200 = 64.
                if((width = (picture = Image.createImage(image, 0, image.length)).getWidth()) > 128) {
                    picture = GeneralUtils.scaleImage(picture, 128, (picture.getHeight() << 7) / width);
                }
                if(picture != null) {
                    screen.codeImage = picture;
                    // Only the first ImageItem of the form is updated.
                    for(int j1 = 0; j1 < screen.mainForm.size(); j1++) {
                        if(!(screen.mainForm.get(j1) instanceof ImageItem)) {
                            continue;
                        }
                        ((ImageItem)screen.mainForm.get(j1)).setImage(screen.codeImage);
                        break;
                    }

                }
            } catch(Exception exception) {
                // An image that fails to decode leaves the previous code image in place.
                exception.printStackTrace();
            }
        }
        switch(kind) {
        default:
            break;

        case 1:
            // Only the first request of an instance clears the entry, ends relinking or a pending
            // logout, and flags an active friend search. Later requests just show the input page
            // again with the new image.
            if(!screen.asking) {
                screen.asking = true;
                screen.inputField.setString("");
                screen.ui.canvas.show(screen.mainForm, false);
                if(!QqSession.isReady() && QqSession.isRelinking()) {
                    QqSession.stopRelinking();
                }
                if(QqSession.isLoggingOut()) {
                    QqSession.disconnect();
                }
                if(screen.ui.friendSearch.active) {
                    screen.stopFriendSearch = true;
                }
            }
            screen.showPage(0);
            return;

        case 2:
            // An accepted answer finishes the login only while asking and is ignored otherwise;
            // any nonzero result shows the error page.
            if(result == 0) {
                if(screen.asking) {
                    screen.finishLogin(true);
                    return;
                }
            } else {
                screen.showPage(4);
                return;
            }
            break;
        }
    }

    public final void commandAction(Command c, Displayable d) {
        if(c == sendCommand) {
            String s = inputField.getString();
            // An empty entry only raises a warning alert; nothing is sent and the page stays.
            if(s == null || s.length() <= 0) {
                ui.canvas.showAlert(new Alert(titleText, emptyWarningText, null, AlertType.WARNING));
            } else {
                // The code goes out with type 2, the field is cleared, and the waiting page is
                // shown.
                QqSession.sendVerifyCode((byte)2, s);
                inputField.setString("");
                showPage(2);
            }
        } else if(c == closeCommand) {
            showPage(0);
        } else if(c == backCommand) {
            showPage(1);
        } else if(c == okCommand) {
            if(state == 1) {
                if(stopFriendSearch) {
                    stopFriendSearch = false;
                    ui.friendSearch.setActive(false);
                }
                finishLogin(false);
            } else if(state == 3) {
                finishLogin(false);
            } else if(state == 4) {
                ui.show(mainForm, false);
            }
        } else if(c == cancelCommand) {
            showPage(3);
        } else if(c == resumeCommand) {
            showPage(2);
        }
    }

}
