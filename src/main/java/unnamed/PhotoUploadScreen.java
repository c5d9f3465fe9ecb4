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

public final class PhotoUploadScreen implements CommandListener {
    private static final String titleText = Strings.getString(458);
    private static final String hintText = Strings.getString(459);
    private static final String confirmText = Strings.getString(460);
    private static final String waitingText = Strings.getString(461);
    private static final String errorText = Strings.getString(462);
    private static final String emptyWarningText = Strings.getString(463);

    private MainScreen ui;
    private Form mainForm;
    private Form resultForm;
    private Image photo;
    private TextField inputField = new TextField(titleText, "", 16, TextField.ANY);
    private int state = 0;
    private Command sendCommand;
    private Command backCommand;
    private Command pickCommand;
    private Command closeCommand;
    private Command retryCommand;
    private Command cancelCommand;
    private boolean uploading;
    private boolean pendingRefresh;  // Pending refresh flag

    private static PhotoUploadScreen instance;

    private PhotoUploadScreen(MainScreen main) {
        sendCommand = new Command(Strings.getString(39), Command.SCREEN, 1);
        backCommand = new Command(Strings.getString(0), Command.SCREEN, 1);
        pickCommand = new Command(Strings.getString(1), Command.BACK, 1);
        closeCommand = new Command(Strings.getString(1), Command.BACK, 1);
        retryCommand = new Command(Strings.getString(2), Command.BACK, 1);
        cancelCommand = new Command(Strings.getString(1), Command.BACK, 1);
        uploading = false;
        pendingRefresh = false;
        ui = main;

        mainForm = new Form(titleText);
        mainForm.append(hintText);
        ImageItem imageItem = new ImageItem("", photo, 1, "");
        mainForm.append(imageItem);
        mainForm.append(inputField);
        mainForm.addCommand(sendCommand);
        mainForm.addCommand(pickCommand);
        mainForm.setCommandListener(this);

        resultForm = new Form("");
        resultForm.addCommand(backCommand);
        resultForm.addCommand(closeCommand);
        resultForm.setCommandListener(this);
        
    }

    private void resetState() {
        uploading = false;
        ui.canvas.goBack();
        if(instance != null) {
            instance = null;
        }
    }

    private void finishUpload(boolean cancelled) {
        if(QqSession.isWaitingForCode()) {
            QqSession.disconnect();
        }
        if(cancelled) {
            resetState();
            return;
        }
        if(QqSession.isReady()) {
            resetState();
            return;
        } else {
            ui.sessionState.dirty = false;
            QqSession.disconnect();
            resetState();
            return;
        }
    }

    private void showPage(int i) {
        if(i == 0) {
            ui.canvas.show(mainForm, false);
        } else if(i == 1) {
            resultForm = new Form("");
            resultForm.append(confirmText);
            resultForm.addCommand(backCommand);
            resultForm.addCommand(closeCommand);
            resultForm.setCommandListener(this);
            ui.canvas.show(resultForm, false);
        } else if(i == 4) {
            resultForm = new Form("");
            resultForm.append(errorText);
            resultForm.addCommand(backCommand);
            resultForm.setCommandListener(this);
            ui.canvas.show(resultForm, false);
        } else if(i == 3) {
            resultForm = new Form("");
            resultForm.append(confirmText);
            resultForm.addCommand(backCommand);
            resultForm.addCommand(cancelCommand);
            resultForm.setCommandListener(this);
            ui.canvas.show(resultForm, false);
        } else if(i == 2) {
            resultForm = new Form("");
            resultForm.append(waitingText);
            resultForm.addCommand(retryCommand);
            resultForm.setCommandListener(this);
            ui.canvas.show(resultForm, false);
        }
        state = i;
    }

    public static void handleResult(MainScreen ui, int capability, int result, String input, byte[] image) {
        if(instance == null) {
            instance = new PhotoUploadScreen(ui);
        }
        PhotoUploadScreen instance = PhotoUploadScreen.instance;
        byte[] image2 = image;
        int otherFlag = capability;
        int result2 = result;
        PhotoUploadScreen instance2 = instance;
        if(image2 != null && image2.length > 0) {
            try {
                Image image1;
                int i1;
                if((i1 = (image1 = Image.createImage(image2, 0, image2.length)).getWidth()) > 128) {
                    image1 = GeneralUtils.scaleImage(image1, 128, (image1.getHeight() << 7) / i1);
                }
                Image image3 = image1;
                PhotoUploadScreen instance1 = instance2;
                if(image3 != null) {
                    instance1.photo = image3;
                    for(int j1 = 0; j1 < instance1.mainForm.size(); j1++) {
                        if(!(instance1.mainForm.get(j1) instanceof ImageItem)) {
                            continue;
                        }
                        ((ImageItem)instance1.mainForm.get(j1)).setImage(instance1.photo);
                        break;
                    }

                }
            } catch(Exception exception) {
                exception.printStackTrace();
            }
        }
        switch(otherFlag) {
        default:
            break;

        case 1: // '\001'
            if(!instance2.uploading) {
                PhotoUploadScreen instance3 = instance2;
                instance2.uploading = true;
                instance3.inputField.setString("");
                instance3.ui.canvas.show(instance3.mainForm, false);
                PhotoUploadScreen instance4 = instance3;
                if(!QqSession.isReady() && QqSession.isRelinking()) {
                    QqSession.stopRelinking();
                }
                if(QqSession.isLoggingOut()) {
                    QqSession.disconnect();
                }
                if(instance4.ui.messageScreen.active) {
                    instance4.pendingRefresh = true;
                }
            }
            instance2.showPage(0);
            return;

        case 2: // '\002'
            if(result2 == 0) {
                if(instance2.uploading) {
                    instance2.finishUpload(true);
                    return;
                }
            } else {
                instance2.showPage(4);
                return;
            }
            break;
        }
    }

    public final void commandAction(Command pageCommand, Displayable avoid) {
        if(pageCommand == sendCommand) {
            String s = inputField.getString();
            if(s == null || s.length() <= 0) {
                ui.canvas.showAlert(new Alert(titleText, emptyWarningText, null, AlertType.WARNING));
            } else {
                QqSession.sendVerifyCode((byte)2, s);
                inputField.setString("");
                showPage(2);
            }
        } else if(pageCommand == closeCommand) {
            showPage(0);
        } else if(pageCommand == pickCommand) {
            showPage(1);
        } else if(pageCommand == backCommand) {
            if(state == 1) {
                if(pendingRefresh) {
                    pendingRefresh = false;
                    ui.messageScreen.setActive(false);
                }
                finishUpload(false);
            } else if(state == 3) {
                finishUpload(false);
            } else if(state == 4) {
                ui.show(mainForm, false);
            }
        } else if(pageCommand == retryCommand) {
            showPage(3);
        } else if(pageCommand == cancelCommand) {
            showPage(2);
        }
    }

}
