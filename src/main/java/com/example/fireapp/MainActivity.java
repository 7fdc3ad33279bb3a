/*
 * Configures a remote unit over SMS: the user enters the unit's phone number and a UIN, and
 * buttons send command texts such as "#GT<uin>*", "#S…", "#F…" and "#BR…" to that number.
 * Constants holds the phone, the uin and requestType, which every handler shares; each sending
 * handler sets requestType first, and the SMS receiver parses a reply only when the type is 1. A
 * parsed reply fills SecNum, FireNum, the site text and the signal text, and updateUI then copies
 * these into the two FireNumAdapter lists. init, which builds the adapters and wires every
 * listener, runs only once all four SMS and phone-state permissions are granted, either from
 * onCreate or from the permission callback.
 */
package com.example.fireapp;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.PhoneNumberUtils;
import android.telephony.SmsManager;
import android.telephony.SmsMessage;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class MainActivity extends AppCompatActivity implements RecyclerviewItemClick {
    /**
     * load sends the "#GT" query; each of the other six buttons sends one fixed text command with
     * requestType 7.
     */
    Button load,recsec,recfir,plysec,plyfir,tsec,tfir;
    EditText simno,uin;
    String uin_number;
    TextView sitecmd,sigstrength;
    Button save;
    /**
     * addsec and addfire append blank rows to the entry lists, and addnew1 and addnew2 send those
     * rows. siteeditimg, siteok and sitecross drive the inline site editor.
     */
    ImageView addfire,addnew1,addnew2,addsec,cancel1,cancel2,siteok,sitecross,siteeditimg,seccross,firecross,secok,fireok;
    EditText hiddenfire,hiddensec,sitedit;
    LinearLayout hidden1,hidden2;
    RecyclerView recyclerView1,recyclerView2;
    FireNumAdapter fireNumAdapter1;
    FireNumAdapter fireNumAdapter2;
    /**
     * These are the security and fire number lists. A type 1 reply refills them, and the addnew
     * handlers append to them. They are passed to the FireNumAdapter constructors in init.
     */
    ArrayList<String> SecNum;
    ArrayList<String> FireNum;
    /**
     * Only addr2 starts as "". addr and addr1 stay null until a parsed reply sets them. addr is
     * shown in sitecmd, and addr2 is the site text that save puts into its "#BR" message.
     */
    String addr,addr1,addr2="";
    /**
     * body and mobile come from the last received SMS, with whitespace rewritten; mobile appears
     * only in logs. smsNumber is a one-time copy of Constants.phone taken in init.
     */
    String body,mobile,smsNumber;
    /**
     * Set true once a type 1 reply is parsed; the only read is the load button's log line.
     */
    boolean isloaded = false;
    RecyclerView rvAddSecNumber, rvAddFireNumber;
    /**
     * Pending entries typed into the two AddNumAdapter lists. They are cleared after a successful
     * send.
     */
    private ArrayList<String> numList = new ArrayList<>();
    private ArrayList<String> fireNumberList = new ArrayList<>();
    /**
     * isSiteEdited is set when the site editor sends a changed site, and it makes save send only
     * the "#BR" line first.
     */
    boolean isSiteEdited=false,isSecEdited=false,isFireEdited=false;
    /**
     * Semicolon-joined lists built by save. They are fields so that its delayed runnables can read
     * them.
     */
    String secnum="",firenum="";
    private Context context;
    private static final String TAG = MySmsReciever.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before any listener is created, because the listeners use context for their toasts.
        context=this;
        setContentView(R.layout.activity_main);
        // onOptionsItemSelected treats this home button as a request to close the whole task.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setIcon(R.drawable.ic_iconfinder_cross_214654);
        }
        // The receiver is created here but registered only in onResume, so replies are handled
        // only while this activity is in the foreground.
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Both values accumulate across the PDUs of one broadcast, so a reply split into
                // parts is read as one text.
                String message = "", senderNum = "";
                Bundle bundle = intent.getExtras();
                if (bundle != null) {

                    try {
                        // If the "pdus" extra is missing, pdusObj is null, the loop throws, and
                        // the catch below only logs the exception.
                        Object[] pdusObj = (Object[]) bundle.get("pdus");
                        body = "";
                        for (int i = 0; i < pdusObj.length; i++) {
                            SmsMessage currentMessage = SmsMessage.createFromPdu((byte[]) pdusObj[i]);
                            senderNum = currentMessage.getDisplayOriginatingAddress();
                            message += currentMessage.getDisplayMessageBody();
                            Log.d(TAG, "onReceive: " + message + " " + i);

                            // This is the sender with all whitespace removed. It is used only in
                            // the log lines.
                            mobile = senderNum.replaceAll("\\s", "");
                            body += message.replaceAll("\\s", "+");

                        }
                        // Only texts from the number in Constants.phone are processed.
                        // PhoneNumberUtils.compare matches loosely, so format differences between
                        // the stored number and the sender need not block a match. When no phone
                        // has been entered, every text is dropped.
                        if (Constants.phone == null || !PhoneNumberUtils.compare(senderNum, Constants.phone)) {
                            Log.d(TAG, "onReceive: ignoring message from " + senderNum);
                            return;
                        }
                        // requestType holds the type of the last command sent. Only 1, the "#GT"
                        // load query, has a parser; replies after types 2 to 7 are received and
                        // ignored.
                        if (Constants.requestType == 1) {

                            // The reply is line-based: lines[0] and lines[1] carry site text,
                            // then the "+91" number lists follow.
                            String[] lines = message.split("\n");
                            Log.d(TAG, "onReceive: " + lines.length);
                            isloaded = true;
                            // Clearing first makes a repeated load replace the lists instead of
                            // appending to them.
                            SecNum.clear();
                            FireNum.clear();
                            // pastSecList becomes 1 at the first non-number line after the
                            // security list. lastFireLine records the index of the last fire
                            // number.
                            int pastSecList = 0, lastFireLine = 0;
                            // Reset so that an earlier reply cannot end the security list early.
                            // By the end of the loop sec_num holds the last security number.
                            sec_num = null;
                            // Numbers before the first non-number line after the security list are
                            // security numbers; the later ones are fire numbers.
                            for (int j = 0; j < lines.length; j++) {
                                if (lines[j].startsWith("+91")&&pastSecList==0) {
                                    SecNum.add(lines[j]);
                                    sec_num=lines[j];
                                } else if (lines[j].startsWith("+91")) {
                                    FireNum.add(lines[j]);
                                    lastFireLine = j;
                                } else if (sec_num!=null) {
                                    pastSecList=1;
                                }

                            }
                            // Guards lines[1]. The signal line is taken two lines after the last
                            // fire number. For example, with lines = [L0, L1, +91a, +91b, X, +91c,
                            // +91d, Y, S], lastFireLine is 6 and sig_str is lines[8] = S. With no
                            // fire numbers, lastFireLine stays 0 and lines[2] is used.
                            if (lines.length>=2) {
                                sig_str = lines[lastFireLine + 2];
                                // addr and addr2 both take lines[1]. updateUI shows addr, and save
                                // reuses addr2.
                                addr= lines[1];
                                addr1 = lines[0];
                                addr2=lines[1];

                            }
                            Log.d(TAG, "onReceive: Sec "+addr+"\n"+SecNum.size()+"\nfire\n"+FireNum.size()+"\n"+sig_str);
                            String lastFireNum="";
                            // Leaves lastFireNum holding only the last fire number, for the log
                            // line below.
                            for (int i=0;i<FireNum.size();i++){
                                lastFireNum=FireNum.get(i);
                            }

                            Log.d(TAG, "onReceive: "+lastFireNum);
                            Log.i("SmsReceiver", "senderNum: " + senderNum + "; message: " + body);
                            Log.d(TAG, "onReceive: " + mobile + " " + message);
                            // The receiver was registered without a scheduler, so it runs on the
                            // main thread and can update views directly.
                            updateUI();
                        }
                        else if (Constants.requestType == 2) {
                        }
                        else if (Constants.requestType == 3) {

                        }
                        else if (Constants.requestType == 4) {

                        }
                        else if (Constants.requestType == 5) {

                        }

                    } catch (Exception e) {
                        // Any exception thrown during parsing ends the handling with this log
                        // entry alone, and updateUI is not called.
                        Log.e("SmsReceiver", "Exception smsReceiver" + e);
                    }
                }
            }
        };
        // Every id looked up here must exist in activity_main.
        load = findViewById(R.id.load);
        simno=findViewById(R.id.simno);
        uin=findViewById(R.id.uin);
        recsec=findViewById(R.id.recsec);
        recfir=findViewById(R.id.recfir);
        plysec=findViewById(R.id.plysec);
        plyfir=findViewById(R.id.plyfir);
        tsec=findViewById(R.id.tsec);
        tfir=findViewById(R.id.tfir);
        sitecmd=findViewById(R.id.sitecommand);
        sigstrength=findViewById(R.id.sigstrength);
        addfire=findViewById(R.id.addfire);
        addsec=findViewById(R.id.addsec);
        hiddenfire=findViewById(R.id.firehiddennum);
        hidden1=findViewById(R.id.hidden1);
        hidden2=findViewById(R.id.hidden2);
        addnew1=findViewById(R.id.addnew1);
        addnew2=findViewById(R.id.addnew2);
        recyclerView1=findViewById(R.id.rcy1);
        recyclerView2=findViewById(R.id.rcy2);
        siteok=findViewById(R.id.siteok);
        sitecross=findViewById(R.id.sitecross);
        sitedit=findViewById(R.id.editsite);
        siteeditimg=findViewById(R.id.editimagesite);
        save=findViewById(R.id.save);
        rvAddSecNumber = findViewById(R.id.rvAddSecNumber);
        rvAddFireNumber = findViewById(R.id.rvAddFireNumber);
        // The lists are created before onResume registers the receiver, because the receiver
        // clears them.
        SecNum=new ArrayList<>();
        FireNum=new ArrayList<>();
        fireNumAdapter1=null;
        fireNumAdapter2=null;



        // init runs at once only when all four permissions are already held. Otherwise a request
        // is made with code 100, and onRequestPermissionsResult handles the answer.
        if (ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.READ_SMS) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.SEND_SMS) == PackageManager.PERMISSION_GRANTED&&
                ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED&&
                ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.RECEIVE_SMS) == PackageManager.PERMISSION_GRANTED) {
            init();
        } else {
            ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.SEND_SMS
                    , Manifest.permission.READ_SMS,Manifest.permission.READ_PHONE_STATE,Manifest.permission.RECEIVE_SMS}, 100);
        }

        Intent i=getIntent();

        if (getIntent()!=null) {

            // These locals shadow the fields of the same names, so the extras are only logged and
            // change no state. Logging happens only when all four extras are present.
            String addr=i.getStringExtra("addr");
            String sec_num=i.getStringExtra("sec_num");
            String fire_num=i.getStringExtra("fire_num");
            String sig_str=i.getStringExtra("sig_str");
            if (addr!=null && sec_num!=null && fire_num!=null && sig_str!=null) {
                Log.d("TAG", "onCreate: \n"+addr+"\n"+sec_num+"\n"+fire_num+"\n"+sig_str);
            }
        }
    }
    /**
     * The parser uses sec_num as a flag while it splits the lists. sig_str is the signal text that
     * updateUI shows.
     */
    String sec_num=null,fire_num=null,sig_str=null;
    /**
     * save and its delayed runnables share this manager. The other handlers each fetch their own
     * default manager.
     */
    final SmsManager sms = SmsManager.getDefault();

    /**
     * Assigned in onCreate. It is registered in onResume and removed in onPause.
     */
    private BroadcastReceiver receiver;


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 100) {
            // Results come back in request order: SEND_SMS, READ_SMS, READ_PHONE_STATE,
            // RECEIVE_SMS. A denial asks again while a denied permission may still be asked for.
            boolean canAsk = false;
            for (String permission : permissions) {
                canAsk |= ActivityCompat.shouldShowRequestPermissionRationale(MainActivity.this, permission);
            }
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED
                    && grantResults[2] == PackageManager.PERMISSION_GRANTED&&grantResults[3] == PackageManager.PERMISSION_GRANTED) {
                init();
            } else if (canAsk) {
                ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.SEND_SMS
                        , Manifest.permission.READ_SMS,Manifest.permission.READ_PHONE_STATE,Manifest.permission.RECEIVE_SMS}, 100);
            }

        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.provider.Telephony.SMS_RECEIVED");
        // Only broadcasters holding BROADCAST_SMS can deliver to this receiver. Registering in
        // onResume and unregistering in onPause keeps the two calls paired.
        registerReceiver(receiver, filter, Manifest.permission.BROADCAST_SMS, null);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // onPause always follows an onResume, so the receiver is registered when this call runs.
        unregisterReceiver(receiver);
    }

    /**
     * Requires init() to have built both adapters. The first two entries of each list, or fewer
     * where there are fewer, become its admin numbers.
     */
    public void updateUI(){
        fireNumAdapter1.adminNumList.clear();
        Log.d(TAG, "updateUI: " + SecNum.size());
        fireNumAdapter1.adminNumList.addAll(SecNum.subList(0, Math.min(2, SecNum.size())));
        fireNumAdapter1.notifyDataSetChanged();
        Log.d(TAG, "updateUI: " + FireNum.size());
        fireNumAdapter2.adminNumList.clear();
        fireNumAdapter2.adminNumList.addAll(FireNum.subList(0, Math.min(2, FireNum.size())));
        fireNumAdapter2.notifyDataSetChanged();
        // If no reply has been parsed yet, addr and sig_str are still null here.
        sitecmd.setText(addr);
        sigstrength.setText(sig_str);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // finishAffinity finishes this activity and those below it in the task, so the up
            // button exits instead of navigating up.
            finishAffinity();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Checks the text fields, not Constants. simno must have at least 10 characters after
     * trimming, and uin must not be blank. "98765 4321" passes because the inner space counts
     * toward the 10.
     */
    boolean checkValidation(){
        if (simno.getText().toString().trim().length() < 10||uin.getText().toString().trim().length()<1){
            return false;
        }
        return true;
    }

    /**
     * Returns early without READ_PHONE_STATE, leaving both adapters null. Otherwise it sets up
     * both number lists and both entry lists, prefills the inputs from Constants, and wires every
     * listener.
     */
    public void init() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // fireNumAdapter1 shows SecNum and fireNumAdapter2 shows FireNum. updateUI and the save
        // handler rely on this pairing.
        fireNumAdapter1=new FireNumAdapter(SecNum,MainActivity.this,1);
        RecyclerView.LayoutManager layoutManager=new LinearLayoutManager(getApplicationContext());
        recyclerView1.setLayoutManager(layoutManager);
        recyclerView1.setAdapter(fireNumAdapter1);
        // The callback passes row gestures on to the adapter it wraps.
        ItemTouchHelper.Callback callback = new SimpleItemTouchHelperCallback(fireNumAdapter1);
        ItemTouchHelper mItemTouchHelper = new ItemTouchHelper(callback);
        mItemTouchHelper.attachToRecyclerView(recyclerView1);

        fireNumAdapter2=new FireNumAdapter(FireNum,MainActivity.this,2);
        RecyclerView.LayoutManager layoutManager1=new LinearLayoutManager(getApplicationContext());
        recyclerView2.setLayoutManager(layoutManager1);
        recyclerView2.setAdapter(fireNumAdapter2);
        ItemTouchHelper.Callback callback1 = new SimpleItemTouchHelperCallback(fireNumAdapter2);
        ItemTouchHelper mItemTouchHelper1 = new ItemTouchHelper(callback1);
        mItemTouchHelper1.attachToRecyclerView(recyclerView2);

        AddNumAdapter numAdapter = new AddNumAdapter(numList);
        rvAddSecNumber.setLayoutManager(new LinearLayoutManager(this));
        // Both entry adapters call back onItemClick, which hides the submit button of any pending
        // list that has become empty.
        numAdapter.setRecyclerviewItemClick(this);
        rvAddSecNumber.setAdapter(numAdapter);

        AddNumAdapter fireNumAdapter = new AddNumAdapter(fireNumberList);
        rvAddFireNumber.setLayoutManager(new LinearLayoutManager(this));
        fireNumAdapter.setRecyclerviewItemClick(this);
        rvAddFireNumber.setAdapter(fireNumAdapter);

        // The text watchers are added after these setText calls, so prefilling neither writes back
        // to Constants nor sets error marks.
        simno.setText(Constants.phone);
        smsNumber = Constants.phone;
        uin.setText(Constants.uin);
        sitecmd.setText("");
        addnew1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "onClick: " + numList.size());
                // Sending needs at least one pending entry plus a valid phone and uin.
                if (numList.size() <= 0 || !checkValidation()) {
                    Toast.makeText(context, "Please enter valid number", Toast.LENGTH_SHORT).show();
                } else {
                    for (String numbers : numList) {
                        // Entries shorter than 10 characters are dropped without notice, here and
                        // in the fire list below.
                        if (numbers.length() >= 10) {
                            if (fireNumAdapter1 != null) {
                                // The flag makes the next save resend the "#S" list.
                                fireNumAdapter1.isNumEdited = true;
                            }
                            SecNum.add(numbers);
                        }
                    }
                    // The count covers the whole list, not just the new entries. With SecNum [A,
                    // B] and uin U1 the text is "#S2U1,A;B;+*".
                    String numberList = "";
                    for (int i = 0; i < SecNum.size(); i++) {
                        numberList = numberList + SecNum.get(i) + ";";
                    }
                    String message = "#S" + SecNum.size() + Constants.uin + "," + numberList + "+*";
                    // The receiver has no branch for type 2, so any reply to this command is
                    // ignored.
                    Constants.requestType = 2;
                    SmsManager sms = SmsManager.getDefault();
                    Log.d("TAG", "onClick: " + message);
                    // With null sent and delivery intents, no report comes back, so a failed send
                    // shows nothing.
                    sms.sendTextMessage(Constants.phone, null, message, null, null);
                    fireNumAdapter1.notifyDataSetChanged();
                    addnew1.setVisibility(View.GONE);
                    rvAddSecNumber.setVisibility(View.GONE);
                    // Clearing the pending entries and notifying the adapter empties the entry
                    // list on screen.
                    numList.clear();
                    numAdapter.notifyDataSetChanged();
                }
            }
        });
        addsec.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap appends one blank entry, then shows the entry list and its submit
                // button.
                numList.add("");
                numAdapter.notifyItemInserted(numList.size() - 1);
                rvAddSecNumber.setVisibility(View.VISIBLE);
                addnew1.setVisibility(View.VISIBLE);
            }
        });
        addfire.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fireNumberList.add("");
                fireNumAdapter.notifyItemInserted(fireNumberList.size() - 1);
                rvAddFireNumber.setVisibility(View.VISIBLE);
                addnew2.setVisibility(View.VISIBLE);
            }
        });

        addnew2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same checks apply as for the security list. A sent text looks like
                // "#F1U1,A;+*" and sets requestType 3.
                if (fireNumberList.size() <= 0 || !checkValidation()) {
                    Toast.makeText(context, "Please enter valid number", Toast.LENGTH_SHORT).show();
                } else {
                    for (String newNum : fireNumberList) {
                        if (newNum.length() >= 10) {
                            if (fireNumAdapter2 != null) {
                                fireNumAdapter2.isNumEdited = true;
                            }
                            FireNum.add(newNum);
                        }
                    }
                    String numberList = "";
                    for (int i = 0; i < FireNum.size(); i++) {
                        numberList = numberList + FireNum.get(i) + ";";
                    }
                    String message = "#F" + FireNum.size() + Constants.uin + "," + numberList + "+*";
                    Constants.requestType = 3;
                    SmsManager sms = SmsManager.getDefault();
                    Log.d("TAG", "onClick: " + message);
                    sms.sendTextMessage(Constants.phone, null, message, null, null);
                    fireNumAdapter2.notifyDataSetChanged();
                    addnew2.setVisibility(View.GONE);
                    rvAddFireNumber.setVisibility(View.GONE);
                    fireNumberList.clear();
                    fireNumAdapter.notifyDataSetChanged();
                }
            }
        });


        load.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!checkValidation()) {
                    Toast.makeText(context, "Please enter valid number", Toast.LENGTH_SHORT).show();
                } else {
                    Log.d(TAG, "onClick: " + isloaded + " " + Constants.phone);

                    // With uin U1 the text is "#GTU1*". requestType 1 lets the receiver parse the
                    // reply. The toast appears after the call returns, whatever happens to the
                    // text.
                    String message = "#GT" + Constants.uin + "*";
                    Constants.requestType = 1;
                    SmsManager sms = SmsManager.getDefault();
                    Log.d("TAG", "onClick: " + message);
                    sms.sendTextMessage(Constants.phone, null, message, null, null);
                    Toast.makeText(context, "message send successfully", Toast.LENGTH_SHORT).show();
                }
            }
        });
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!checkValidation()){
                    Toast.makeText(context, "Please enter valid number", Toast.LENGTH_SHORT).show();
                } else {
                    // A one-element array lets the anonymous runnables below assign the message.
                    final String[] message = { "" };
                    Constants.requestType = 6;
                    secnum = "";
                    firenum = "";
                    // Both joined lists are rebuilt from the current lists on every save.
                    for (int j = 0; j < SecNum.size(); j++) {
                        secnum += SecNum.get(j) + ";";
                    }
                    for (int j = 0; j < FireNum.size(); j++) {
                        firenum += FireNum.get(j) + ";";
                    }
                    // With uin U1, addr2 "Site", SecNum [A] and FireNum empty, the text is
                    // "#BRU1Site\n#S1U1,A;\n#F0U1,+*".
                    message[0] = "#BR" + Constants.uin + addr2 + "\n#S" + SecNum.size() + Constants.uin + "," + secnum + "\n#F" + FireNum.size() + Constants.uin + "," + firenum+"+*";
                    // Built on the main thread, so the runnables also run on the main thread.
                    Handler handler = new Handler();
                    // The delay is in milliseconds. When both lists are flagged, "#S" goes out
                    // after 3 s and "#F" after 6 s. When only the fire list is flagged, it goes
                    // out after 3 s.
                    int time = 3000;
                    // After a site edit, only the "#BR" line goes out immediately. Otherwise the
                    // three-line text goes out, and any flagged list is still sent again after its
                    // delay.
                    if (isSiteEdited) {
                        message[0] = "#BR" + Constants.uin + addr2;
                    }
                    sms.sendTextMessage(Constants.phone, null, message[0], null, null);
                    if (fireNumAdapter1.isNumEdited) {
                        Runnable runnable = new Runnable() {
                            @Override
                            public void run() {
                                // Reads secnum when the runnable runs, so a second save within the
                                // delay uses the rebuilt list.
                                message[0] = "#S" + SecNum.size() + Constants.uin + "," + secnum;
                                sms.sendTextMessage(Constants.phone, null, message[0], null, null);

                            }
                        };
                        handler.postDelayed(runnable, time);
                        time += 3000;
                    }
                    if (fireNumAdapter2.isNumEdited) {
                        Runnable runnable = new Runnable() {
                            @Override
                            public void run() {
                                message[0] = "#F" + FireNum.size() + Constants.uin + "," + firenum;
                                sms.sendTextMessage(Constants.phone, null, message[0], null, null);

                            }
                        };
                        handler.postDelayed(runnable, time);
                    }
                    // The flags are cleared at once, before the delayed sends run. The runnables
                    // are already posted, so they still send.
                    fireNumAdapter1.isNumEdited = false;
                    fireNumAdapter2.isNumEdited = false;
                    isSiteEdited = false;
                }
            }
        });




        recsec.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!checkValidation()) {
                    Toast.makeText(context, "Please enter valid number", Toast.LENGTH_SHORT).show();
                } else {
                    // The six fixed commands carry no uin. Type 7 has no parser branch, so their
                    // replies are ignored.
                    String message = "RECSEC";
                    Constants.requestType = 7;
                    SmsManager sms = SmsManager.getDefault();
                    Log.d("TAG", "onClick: " + message);
                    sms.sendTextMessage(Constants.phone, null, message, null, null);
                }
            }
        });
        recfir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!checkValidation()) {
                    Toast.makeText(context, "Please enter valid number", Toast.LENGTH_SHORT).show();
                } else {
                    String message = "RECFIR";
                    Constants.requestType = 7;
                    SmsManager sms = SmsManager.getDefault();
                    Log.d("TAG", "onClick: " + message);
                    sms.sendTextMessage(Constants.phone, null, message, null, null);
                }
            }
        });
        plysec.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!checkValidation()) {
                    Toast.makeText(context, "Please enter valid number", Toast.LENGTH_SHORT).show();
                } else {
                    String message = "PLYSEC";
                    Constants.requestType = 7;
                    SmsManager sms = SmsManager.getDefault();
                    Log.d("TAG", "onClick: " + message);
                    sms.sendTextMessage(Constants.phone, null, message, null, null);
                }
            }
        });
        plyfir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!checkValidation()) {
                    Toast.makeText(context, "Please enter valid number", Toast.LENGTH_SHORT).show();
                } else {
                    String message = "PLYFIR";
                    Constants.requestType = 7;
                    SmsManager sms = SmsManager.getDefault();
                    Log.d("TAG", "onClick: " + message);
                    sms.sendTextMessage(Constants.phone, null, message, null, null);
                }
            }
        });
        tsec.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!checkValidation()) {
                    Toast.makeText(context, "Please enter valid number", Toast.LENGTH_SHORT).show();
                } else {
                    String message = "TSEC";
                    Constants.requestType = 7;
                    SmsManager sms = SmsManager.getDefault();
                    Log.d("TAG", "onClick: " + message);
                    sms.sendTextMessage(Constants.phone, null, message, null, null);
                }
            }
        });
        tfir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!checkValidation()) {
                    Toast.makeText(context, "Please enter valid number", Toast.LENGTH_SHORT).show();
                } else {
                    // The text sent is "TFIRE", not the button's name.
                    String message = "TFIRE";
                    Constants.requestType = 7;
                    SmsManager sms = SmsManager.getDefault();
                    Log.d("TAG", "onClick: " + message);
                    sms.sendTextMessage(Constants.phone, null, message, null, null);
                }
            }
        });

        // Swaps sitecmd for the editable sitedit. The ok and cross listeners are set again on each
        // tap of the pencil, replacing the earlier ones.
        siteeditimg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                siteok.setVisibility(View.VISIBLE);
                sitecross.setVisibility(View.VISIBLE);
                sitedit.setVisibility(View.VISIBLE);
                sitedit.setText(sitecmd.getText().toString());
                sitedit.requestFocus();
                sitedit.setSelection(sitedit.getText().length());
                sitecmd.setVisibility(View.INVISIBLE);
                siteeditimg.setVisibility(View.GONE);
                siteok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!checkValidation()) {
                            Toast.makeText(context, "Please enter valid number", Toast.LENGTH_SHORT).show();
                        } else {
                            // An unchanged site just closes the editor, and nothing is sent.
                            if (sitedit.getText().toString().trim().equals(sitecmd.getText().toString().trim())){
                                siteok.setVisibility(View.GONE);
                                sitecross.setVisibility(View.GONE);
                                sitedit.setVisibility(View.GONE);
                                siteeditimg.setVisibility(View.VISIBLE);
                                sitecmd.setVisibility(View.VISIBLE);
                            } else {
                                isSiteEdited = true;
                                // With uin U1 and site "Gate", the text is "#BRU1Gate*".
                                // requestType 5 has no parser.
                                String message = "#BR" + Constants.uin + sitedit.getText().toString().trim() + "*";
                                Constants.requestType = 5;
                                SmsManager sms = SmsManager.getDefault();
                                Log.d("TAG", "onClick: " + message);
                                sms.sendTextMessage(Constants.phone, null, message, null, null);
                                sitecmd.setText(sitedit.getText().toString().trim());
                                // addr2 is updated so that a later save sends the new site.
                                // isSiteEdited, set above, makes that save send only the "#BR"
                                // line first.
                                addr2 = sitedit.getText().toString().trim();
                                siteok.setVisibility(View.GONE);
                                sitecross.setVisibility(View.GONE);
                                sitedit.setVisibility(View.GONE);
                                siteeditimg.setVisibility(View.VISIBLE);
                                sitecmd.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                });
                sitecross.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Cancelling restores the view without sending anything or changing
                        // sitecmd.
                        siteok.setVisibility(View.GONE);
                        sitecross.setVisibility(View.GONE);
                        sitedit.setVisibility(View.GONE);
                        siteeditimg.setVisibility(View.VISIBLE);
                        sitecmd.setVisibility(View.VISIBLE);
                    }
                });
            }
        });
        simno.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Both branches store the trimmed text, so a short number still becomes
                // Constants.phone, which the receiver filter then uses; it is only flagged with an
                // error.
                if (simno.getText().toString().trim().length() >= 10) {
                    Constants.phone = simno.getText().toString().trim();
                } else {
                    Constants.phone = simno.getText().toString().trim();
                    simno.setError("Please enter valid number");
                }
            }
        });
        uin.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // As with the phone, a blank uin is still stored in Constants.uin and only
                // flagged.
                if (uin.getText().toString().trim().length() >= 1) {
                    Constants.uin = uin.getText().toString().trim();
                } else {
                    Constants.uin = uin.getText().toString().trim();
                    uin.setError("Please enter valid number");
                }
            }
        });
    }

    @Override
    public void onItemClick() {
        if (numList.size() == 0) {
            addnew1.setVisibility(View.GONE);
        }
        if (fireNumberList.size() == 0) {
            addnew2.setVisibility(View.GONE);
        }
    }
}
