/*
 * Launches the game screen, first running a subscription check when the TYPE application property
 * asks for one. startApp picks mode 1 for TCC or mode 2 for FET, shows checkForm with the shared
 * statusItem, and starts a thread whose run() does the check; with no TYPE set, the game canvas is
 * shown at once. Mode 1 asks a server through verifyUrl and then checkAuthorization, and caches
 * the outcome as a launch counter in the record store "check". Mode 2 only compares the current
 * date with the DL_DATE property and caches pass or fail. commandAction handles the check screen's
 * cancel, quit, retry and web commands, and retry runs run() again.
 */
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Calendar;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class Love_MIDlet extends MIDlet implements CommandListener, Runnable {
   
    public GameCanvas gameCanvas;
    public Display display;
    public Command dialogCommand;
    public Form dialogForm = null;
    public Command exitCommand = new Command("離開", Command.EXIT, 1);
    /**
     * Set by startApp to 1 for TYPE TCC or 2 for FET, and run() branches on it.
     */
    public int mode;
    private Form mainForm = new Form("More Fun Game!");
    private static final Command retryCommand = new Command("重試", 4, 1);
    private static final Command cancelCommand = new Command("取消", 3, 1);
    private static final Command quitCommand = new Command("離開", 7, 1);
    private static final Command webCommand = new Command("去月租網", 7, 1);
    /**
     * Only read in startApp: while it is false, startApp shows the check screen and starts the
     * check thread instead of showing the game.
     */
    private boolean ready;
    /**
     * Set by the cancel command, so a mode-1 check that finishes afterwards counts as a failure
     * with month -1 and does not show the game.
     */
    private boolean cancelled;
    /**
     * Filled by verifyUrl with the auth= URL on success or the msg= text on failure; run() then
     * passes it to checkAuthorization or uses it as the result.
     */
    private String checkResult;
    private Form checkForm;
    /**
     * Static text item on checkForm that reports progress and errors; run(), showError and the
     * retry command all rewrite it.
     */
    public static StringItem statusItem = new StringItem("", "");
    /**
     * Raw reply of the last checkAuthorization request, shown by the failure branches in run(); in
     * mode 2 nothing here assigns it, so it keeps the constructor's empty string.
     */
    public String responseText;
    /**
     * Each run() opens it, and saveState or saveStatus closes it after writing record 1.
     */
    public RecordStore recordStore;
    /**
     * Only read here, where it is appended to the IOException message that showError displays.
     */
    public static StringBuffer logBuffer = new StringBuffer();
    public String downloadDate;
    /**
     * Captured once in the constructor, so isDateValid compares against the time this MIDlet
     * object was created, not the time of the check.
     */
    public Calendar calendar;

    public Love_MIDlet() {
        checkForm = new Form("檢查月租");
        new Command("確定", 4, 1);
        responseText = "";
        recordStore = null;
        downloadDate = "";
        calendar = Calendar.getInstance();
        display = Display.getDisplay(this);
        gameCanvas = new GameCanvas(this);
    }

    public void startApp() {
        String type = null;
        // A TYPE other than TCC or FET returns without setting any screen; only a missing TYPE
        // falls through to the game canvas.
        if ((type = getAppProperty("TYPE")) != null) {
            if (type.equals("TCC")) {
                mode = 1;
                System.out.println("1");
                if (!ready) {
                    checkForm.addCommand(cancelCommand);
                    checkForm.setCommandListener(this);
                    getAppProperty("URL_WAP");
                    statusItem.setText("連接月租伺服機中...");
                    checkForm.append(statusItem);
                    Display.getDisplay(this).setCurrent(checkForm);
                    // The check runs on its own thread so the network and record-store calls do
                    // not block startApp; run() switches the display itself.
                    new Thread(this).start();
                } else {
                    showScreen(gameCanvas);
                }
                return;
            }
            if (type.equals("FET")) {
                mode = 2;
                if (ready) {
                    showScreen(gameCanvas);
                } else {
                    checkForm.addCommand(cancelCommand);
                    checkForm.setCommandListener(this);
                    getAppProperty("URL_WAP");
                    statusItem.setText("連接月租伺服機中...");
                    checkForm.append(statusItem);
                    Display.getDisplay(this).setCurrent(checkForm);
                    new Thread(this).start();
                }
                System.out.println("2");
                return;
            }
            return;
        }
        /**
         * 未設定 TYPE 時直接秀繪圖螢幕
         */
        showScreen(gameCanvas);
    }

    public void run() {
        String demo = getAppProperty("demo");
        System.out.println("d--" + demo);
        int month = 0;
        int valid = 0;
        try {
            // A non-empty demo property ends the check here and leaves checkForm on screen.
            if (demo != null && !demo.equals("")) {
                return;
            }
            if (mode == 1) {
                recordStore = RecordStore.openRecordStore("check", true);
                // A new store gets one two-byte record of zeros, so record 1 exists for getRecord
                // on the first launch.
                if (recordStore.getNumRecords() == 0) {
                    byte[] date = new byte[2];
                    recordStore.addRecord(date, 0, date.length);
                }
                byte[] data = recordStore.getRecord(1);
                ByteArrayInputStream bais = new ByteArrayInputStream(data);
                month = bais.read();
                int checked = bais.read();//第二位不為0代表該月有通過檢查
                //是否有通過認證?
                if (checked != 0 && month != 0) {
                    valid = 1;
                    // Byte 0 works as a launch counter because saveState stores month+1: after a
                    // pass is written as [1,1], the next launches read 1, 2, 3 and 4, skip the
                    // server, and save 2, 3, 4 and 0, since 4 is mapped to -1 here; the 0 makes
                    // the fifth launch check again.
                    month = month < 4 ? month : -1;
                    showScreen(gameCanvas);
                } else {
                    //去認證
                    try {
                        String url_check = getAppProperty("URL_CHECK");
                        String result;
                        // verifyUrl fetches URL_CHECK with the gameid; on return=0 it leaves the
                        // auth URL in checkResult, which checkAuthorization then requests, and
                        // otherwise checkResult holds the server's msg text and becomes the
                        // result.
                        if (verifyUrl(url_check)) {
                            result = checkAuthorization(checkResult);
                        } else {
                            result = checkResult == null ? "FAILED" : checkResult;
                        }
                        // Results are compared by reference, so only the "OK" and "FAILED"
                        // literals returned by checkAuthorization or by the null fallback above
                        // reach the next two branches; any other text, such as a msg from
                        // verifyUrl, goes to the last branch.
                        if (cancelled) {
                            month = -1;
                        } else if (result == "OK") {
                            //月租認證通過
                            valid = 1;
                            showScreen(gameCanvas);
                        } else if (result == "FAILED") {
                            //月租伺服機不通
                            month = -1;
                            statusItem.setText("伺服機暫時無法連線");
                            statusItem.setText(responseText);
                            // Retry is offered only in this server-unreachable branch; the other
                            // failure branch gets quit and web only.
                            checkForm.removeCommand(cancelCommand);
                            checkForm.addCommand(quitCommand);
                            checkForm.addCommand(retryCommand);
                            checkForm.addCommand(webCommand);
                        } else {
                            //其他認證失敗訊息
                            month = -1;
                            statusItem.setText(result);
                            statusItem.setText(responseText);
                            checkForm.removeCommand(cancelCommand);
                            checkForm.addCommand(quitCommand);
                            checkForm.addCommand(webCommand);
                        }
                    } catch (IOException ex) {
                        // The message joins the current status text, the exception and logBuffer;
                        // valid stays 0, so saveState writes a 0 check byte and the next launch
                        // checks again.
                        showError(
                                statusItem.getText()
                                + "\n" + ex.toString()
                                + "\n" + logBuffer.toString());
                    } catch (SecurityException ex) {
                        showError("請玩家允許這程式使用網路!");
                    }
                }
                // After a pass this writes [month+1, 1]; after a cancel or a server failure month
                // is -1, so it writes [0, 0].
                saveState(month, valid);
                //end of identifier mode == 1
                return;
            }
            if (mode == 2) {
                recordStore = RecordStore.openRecordStore("check", true);
                if (recordStore.getNumRecords() == 0) {
                    // Mode 2 uses a three-byte record, whose byte 2 stays 0 until a date test has
                    // run.
                    byte[] date = new byte[3];
                    recordStore.addRecord(date, 0, date.length);
                }
                byte[] data = recordStore.getRecord(1);
                ByteArrayInputStream bais = new ByteArrayInputStream(data);
                month = bais.read();
                bais.read(); //略過第二位
                valid = bais.read(); //第三位: 1 已通過, 2 未通過
                String result = null;
                // A stored fail (2) is final, because nothing in run() rewrites it: later launches
                // skip the date test and fail at once.
                if (valid == 2) {
                    //先前已判定未通過
                    result = "FAILED";
                } else {
                    // A stored pass (1) is not trusted: each launch tests the date again and
                    // rewrites byte 0 as month+1.
                    int validDate = isDateValid();//時間判斷
                    if (validDate == 0) {
                        //已超過下載日期後的期限
                        saveStatus(month, 0, 2);
                        result = "FAILED";
                    } else {
                        saveStatus(month, 1, 1);
                        result = "OK";
                    }
                }
                // A failure leaves checkForm on screen with only quit and web, showing
                // responseText.
                if (result.equals("FAILED")) {
                    statusItem.setText(responseText);
                    checkForm.removeCommand(cancelCommand);
                    checkForm.addCommand(quitCommand);
                    checkForm.addCommand(webCommand);
                    return;
                } else {
                    //認證通過
                    showScreen(gameCanvas);
                    return;
                }
            }
        } catch (RecordStoreException ex) {
            // Record-store errors end the check without a message: the store is closed if it was
            // opened, and the display stays as it was.
            if (recordStore != null) {
                try {
                    recordStore.closeRecordStore();
                } catch (RecordStoreException closeEx) {
                }
            }
        }
    }

    public void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
    }

    public void commandAction(Command command, Displayable displayable) {
        // Dismissing dialogForm clears both dialog fields and returns to the game canvas.
        if (displayable == dialogForm && command == dialogCommand) {
            dialogForm = null;
            dialogCommand = null;
            showScreen(gameCanvas);
            return;
        }
        if (displayable == mainForm || displayable == checkForm) {
            if (command == exitCommand || command == quitCommand) {
                exitApp();
                return;
            }
            if (command == cancelCommand) {
                // cancelled is set before exiting so a mode-1 check thread still running does not
                // show the game.
                cancelled = true;
                exitApp();
                return;
            }
            // Retry starts run() on a new thread; in MIDP, addCommand has no effect for a command
            // already on the screen, so repeated failures do not duplicate the buttons.
            if (command == retryCommand) {
                statusItem.setText("連接月租伺服機中...");
                new Thread(this).start();
                return;
            }
            // The only other command added to checkForm here is webCommand, which opens the web
            // page through platformRequest and then exits.
            try {
                platformRequest("http://www.funmobile.example");
                exitApp();
            } catch (Exception e) {
                System.out.println("URL not found");
            }
        }
    }

    /**
     * Writes record 1 as [state+1, valid] and closes the store, so a state of -1 is stored as 0
     * and the next run() must reopen the store.
     */
    private void saveState(int state, int valid) throws RecordStoreException {
        byte[] data = new byte[2];
        data[0] = (byte) (state + 1); //月份從1,2,3開始
        data[1] = (byte) valid; //該月有檢認
        recordStore.setRecord(1, data, 0, data.length);
        recordStore.closeRecordStore();
    }

    public final String checkAuthorization(String url) throws IOException {
        String keyStr = "";
        // url must contain '?': with none, indexOf gives -1 and substring(0, -1) throws
        // StringIndexOutOfBoundsException.
        int keyStrPos = url.indexOf("?");
        keyStr = url.substring(keyStrPos + 1);

        String url1 = url;
        String getStr = url.substring(0, keyStrPos);
        HttpHelper httpHelper = null;
        String response;
        httpHelper = new HttpHelper();
        System.out.println("authur=" + url1);
        response = httpHelper.request(url1);
        // A null reply from HttpHelper counts as an unreachable server.
        if (response == null) {
            return "FAILED";
        } else {
            String keyword = "retcode=";
            int pos = response.indexOf(keyword);
            responseText = response;
            if (pos == -1) {
                //認證伺服機傳回的格式若不是retcode=.... ,則直接傳回原訊息
                return response;
            }
            // Reads the one digit that follows the 8 characters of retcode=; e.g. retcode=1 maps
            // to OK, while 3 or any other unlisted digit keeps the raw reply. A non-digit there
            // makes parseInt throw NumberFormatException, which run() does not catch.
            int value = Integer.parseInt(response.substring(pos + 8, (pos + 8) + 1));
            System.out.println("value=" + value);
            //其他代碼保留伺服機原訊息
            switch (value) {
                default:
                    break;
                case 9:
                    response = "伺服機不明錯誤";
                    break;
                case 0:
                    response = "使用者尚未申請服務";
                    break;
                case 2:
                    response = "您使用的瀏覽器不支援";
                    break;
                case 1:
                    response = "OK";
                    break;
            }
            return response;
        }
    }

    /**
     * Requests URL_CHECK?gameid=<gameid> and parses key=value fields ended by ';': return= gives a
     * byte code; code 0 stores the auth= value in checkResult and returns true, and any other code
     * stores msg= and returns false. E.g. return=0;auth=A?k;wap=W; leaves A?k in checkResult.
     */
    private boolean verifyUrl(String url) throws IOException {
        HttpHelper httpHelper = null;
        String result = "";
        try {
            httpHelper = new HttpHelper();
            String gameid = getAppProperty("gameid");
            System.out.println("URL=" + url + "?gameid=" + gameid);
            result = httpHelper.request((new StringBuffer(String.valueOf(String.valueOf(url)))).append("?gameid=").append(gameid).toString());
            System.out.println((new StringBuffer("result= ")).append(result).toString());
        } catch (Exception ex) {
            // Request failures are only printed; an empty or null result then makes the parsing
            // below throw, because it needs return= followed by a ';'.
            System.out.println("exception");
        }
        String code = "return=";
        byte value = 0;
        int pos = 0;
        pos = result.indexOf(code);
        value = Byte.parseByte(result.substring(pos + 7, result.indexOf(";", pos + 7)));
        System.out.println("code=" + value);
        if (value == 0) {
            pos = result.indexOf("auth=");
            // The auth value stops at the first ';', so the URL handed to checkAuthorization
            // cannot contain one.
            checkResult=result.substring(pos + 5, result.indexOf(";", pos + 5));
            pos = result.indexOf("wap=");
            String checkWapResult = result.substring(pos + 4, result.indexOf(";", pos + 4));
            System.out.print("checkurl=" + checkResult + "\n");
            return true;
        } else {
            pos = result.indexOf("msg=");
            checkResult=result.substring(pos + 4, result.indexOf(";", pos + 4));
            return false;
        }
    }

    /**
     * Used for network exceptions: it swaps cancel for quit and retry and, unlike the failure
     * branches in run(), adds no web command.
     */
    private void showError(String errorCodeAndTxt) {
        statusItem.setText(errorCodeAndTxt);
        checkForm.removeCommand(cancelCommand);
        checkForm.addCommand(quitCommand);
        checkForm.addCommand(retryCommand);
    }

    /**
     * Mode-2 counterpart of saveState: writes [state+1, checked, fetStatus], where fetStatus 1
     * means passed and 2 means failed, then closes the store.
     */
    private void saveStatus(int state, int checked, int fetStatus) throws RecordStoreException {
        byte[] data = new byte[3];
        data[0] = (byte) (state + 1);//月份從1,2,3開始
        data[1] = (byte) checked;
        data[2] = (byte) fetStatus;
        recordStore.setRecord(1, data, 0, data.length);
        recordStore.closeRecordStore();
    }

    public final int isDateValid() {
        downloadDate = getAppProperty("DL_DATE");
        // DL_DATE must begin with eight digits in yyyyMMdd order; a missing, shorter or
        // non-numeric value throws, and run() does not catch that.
        int year = Integer.parseInt(downloadDate.substring(0, 4));
        int month = Integer.parseInt(downloadDate.substring(4, 6));
        int date = Integer.parseInt(downloadDate.substring(6, 8));
        StringBuffer sb = new StringBuffer(String.valueOf(year));
        sb.append("/");
        sb.append(month);
        sb.append("/");
        sb.append(date);
        System.out.println(sb.toString());
        int nowYear = calendar.get(Calendar.YEAR);
        int nowMonth = calendar.get(Calendar.MONTH) + 1;
        int nowDate = calendar.get(Calendar.DATE);
        calendar.get(Calendar.HOUR_OF_DAY);
        calendar.get(Calendar.MINUTE);
        // A current year before 2000 always fails.
        if (nowYear < 2000) {
            return 0;
        }
        int value1 = 0;
        int value2 = 0;
        // Both dates become a score of (year-2000)*365 + month*31 + day; e.g. in the same year,
        // month 3 day 28 scores 121 and month 4 day 20 scores 144, a gap of 23.
        value1 = nowYear - 2000;
        value1 *= 365;
        value1 += nowMonth * 31;
        value1 += nowDate;
        value2 = year - 2000;
        value2 *= 365;
        value2 += month * 31;
        value2 += date;
        if (value1 < value2) {
            return 0;
        }
        // Passes only when the current score is from 0 to 31 above the download score, so a
        // current date earlier than the download also fails.
        return value1 - value2 <= 31 ? 1 : 0;
    }

    public final void showScreen(Displayable v) {
        display.setCurrent(v);
    }

    public final void exitApp() {
        // destroyApp does nothing here; notifyDestroyed tells the platform the MIDlet has ended.
        destroyApp(true);
        notifyDestroyed();
        return;
    }

}
