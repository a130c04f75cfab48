/*
 * Wraps an activity's NFC adapter. initNFC looks up the adapter and opens NFC settings when it is
 * off, and startListener and stopListener switch foreground dispatch on and off so tags of the
 * listed technologies reach the same activity. The intent-handling methods then pull the tag out
 * of each delivered intent. The id is either returned as upper-case hex by getRFID or kept in a
 * static field shared by all instances through treatAsNewTag. patchTag rebuilds a Tag through its
 * Parcel form to merge NfcA SAK values and fill MifareClassic extras. Private helpers read, write
 * or blank an NDEF message on a tag.
 */
package com.evlalio.nfc;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.FormatException;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.MifareClassic;
import android.nfc.tech.MifareUltralight;
import android.nfc.tech.Ndef;
import android.nfc.tech.NfcA;
import android.nfc.tech.NfcB;
import android.nfc.tech.NfcF;
import android.nfc.tech.NfcV;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.provider.Settings;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.evlalio.until.ToastUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

public class NfcManager {
    private AppCompatActivity activity;
    private NfcAdapter nfcAdapter = null;
    /**
     * Each inner array names one technology, and dispatch matches a tag that has every tech of any
     * one inner array, so a tag with any of these five technologies matches.
     */
    public  static  String [][] TECHLISTS=null;
    /**
     * Only ACTION_TECH_DISCOVERED intents are dispatched; TECHLISTS decides which tags qualify.
     */
    public  static  IntentFilter[] FILTERS=null;
    private PendingIntent pendingIntent = null;

    public NfcManager(AppCompatActivity activity) {
        this.activity = activity;
    }

    public void setNfcAdapter(NfcAdapter nfcAdapter) {
        this.nfcAdapter = nfcAdapter;
    }

    public NfcAdapter getNfcAdapter() {
        return nfcAdapter;
    }

    static {
        try {
            TECHLISTS=new String[][]{{MifareClassic.class.getName()},{NfcA.class.getName()},{NfcB.class.getName()},{NfcF.class.getName()},{NfcV.class.getName()}};
            FILTERS = new IntentFilter[]{new IntentFilter(NfcAdapter.ACTION_TECH_DISCOVERED)};

        }catch (Exception e){

        }

    }

    //初始化NFC设备
    public void initNFC() {
        //构建一个Intent来启动该Activity，检测到NFC卡时就启动该Activity。
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // From Android 12 on, a mutability flag is required, and FLAG_MUTABLE lets the system
            // add the tag extras to the intent. SINGLE_TOP delivers the intent to the running
            // activity instead of starting a new copy.
            pendingIntent = PendingIntent.getActivity(activity, 0,
                    new Intent(activity, activity.getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), PendingIntent.FLAG_MUTABLE);
        } else {
            pendingIntent = PendingIntent.getActivity(activity, 0,
                    new Intent(activity, activity.getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), PendingIntent.FLAG_UPDATE_CURRENT);
        }


        nfcAdapter = NfcAdapter.getDefaultAdapter(activity.getApplicationContext());
        //检查设备是否支持NFC功能
        if (nfcAdapter == null) {
            ToastUtils.showShort(activity,"设备不支持NFC！");
            // Returns with nfcAdapter still null, so isSupported returns false and the listener
            // methods do nothing.
            return;
        }
        //检查NFC功能是否打开
        if (!nfcAdapter.isEnabled()) {
            // The adapter is kept while disabled; isSupported reads isEnabled each time, so it
            // turns true once the user switches NFC on.
            activity.startActivity(new Intent(Settings.ACTION_NFC_SETTINGS));
        }

    }

    //判断当前手机是否有NFC功能
    public boolean isSupported() {
        // Needs initNFC or setNfcAdapter first; returns false both when there is no adapter and
        // when NFC is switched off.
        return nfcAdapter != null && nfcAdapter.isEnabled();
    }

    //启动监听
    public void startListener() {
        if (nfcAdapter != null && nfcAdapter.isEnabled()) {
            // Builds its own PendingIntent rather than reusing the one from initNFC. Android
            // requires foreground dispatch to be enabled while the activity is resumed.
            Intent intent = new Intent(activity, activity.getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            PendingIntent msgRev;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                msgRev = PendingIntent.getActivity(activity, 0,
                        intent, PendingIntent.FLAG_MUTABLE);
            } else {
                msgRev = PendingIntent.getActivity(activity, 0,
                        intent, PendingIntent.FLAG_UPDATE_CURRENT);
            }
            nfcAdapter.enableForegroundDispatch(activity, msgRev, FILTERS,TECHLISTS);
        }
    }

    //停止监听
    public void stopListener() {
        if (nfcAdapter != null && nfcAdapter.isEnabled()) {
            nfcAdapter.disableForegroundDispatch(activity);
        }
    }

    public String getRFID(Intent intent){
        // Returns the tag id as upper-case hex with no prefix, so id bytes 04 A5 give "04A5". Any
        // failure returns an empty string, with a toast when the intent carries no tag.
        if(!isSupported()){
            return "";
        }
        Tag t=null;
        if(!intent.hasExtra(NfcAdapter.EXTRA_TAG))
        {
            ToastUtils.showShort(activity,"intent.hasExtra(NfcAdapter.EXTRA_TAG)=false");
            return "";
        }
        t=(Tag)intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
        if(t!=null){
            return bytesToHexString(t.getId(), false);
        }
        else{
            ToastUtils.showShort(activity,"intent.getParcelableExtra(NfcAdapter.EXTRA_TAG)=null");
            return "";
        }
    }

    //处理Intent提取数据
    public void processIntent(Intent intent) {
        if(!isSupported()){
            return ;
        }
        //取出封装在intent中的TAG
        Tag tag = intent.getParcelableExtra (NfcAdapter.EXTRA_TAG);
        bytesToHexString(tag.getId(), true);

        String [] techs=tag.getTechList();
        String s="";
        // Each technology is logged. s is overwritten by every recognised one, so it ends up
        // naming the last match. For MifareUltralight it also gets the NDEF maximum size appended
        // when the tag supports Ndef.
        for (int i=0;i<techs.length;i++){
            Log.e("RFID",techs[i]);
            if(techs[i].equals(NfcA.class.getName())){
                NfcA.get(tag);
                s="NfcA";
            }else if(techs[i].equals(NfcB.class.getName())){
                NfcB.get(tag);
                s="NfcB";
            }else if(techs[i].equals(NfcF.class.getName())){
                NfcF.get(tag);
                s="NfcF";
            }else if(techs[i].equals(NfcV.class.getName())){
                NfcV.get(tag);
                s="NfcV";
            }else if(techs[i].equals(MifareUltralight.class.getName()))
            {
                MifareUltralight mifareUlTag = MifareUltralight.get(tag);
                switch (mifareUlTag.getType()) {
                    case MifareUltralight.TYPE_ULTRALIGHT:
                        s = "ULTRALIGHT";
                        break;
                    case MifareUltralight.TYPE_ULTRALIGHT_C:
                        s = "ULTRALIGHT_C";
                        break;
                    case MifareUltralight.TYPE_UNKNOWN:
                        s="UNKNOWN";
                        break;
                }
                Ndef ndef=Ndef.get(tag);
                if(ndef!=null){
                    s=s+"最大数据尺寸:"+ndef.getMaxSize()+"\n";
                }

            }
        }
    }

    /**
     * 以下是工具方法
     * 用于把byte[]转换成16进制表示的字符串
     * @param src 字节数组
     * @param pre 如true 则返回以"0x"开头的字符串
     * @return 返回的字符串
     */
    public String bytesToHexString(byte[] src, boolean pre){
        StringBuilder stringBuilder = new StringBuilder();
        if(pre){
            stringBuilder.append("0x");
        }
        // Null comes back for a null or empty array even when the prefix was requested.
        if(src == null || src.length <= 0) {
            return null;
        }
        char[] buffer = new char[2];
        for(int i=0; i<src.length; i++) {
            // Each byte becomes two digits. For 0xA5 (-91 as a Java byte), the sign-extended shift
            // masked with 0x0F gives 10 and the low mask gives 5, so "A5" is appended.
            buffer[0] = Character.toUpperCase(
                    Character.forDigit((src[i] >>> 4) & 0x0F, 16));
            buffer[1] = Character.toUpperCase(
                    Character.forDigit(src[i] & 0x0F, 16));
            stringBuilder.append(buffer);
        }
        return stringBuilder.toString(); }


    private String read(Tag tag) throws IOException,FormatException{
        byte[] payload = null;
        String str = null;
        // A null tag only shows a toast, and the method returns null.
        if(tag != null){
            Ndef ndef=Ndef.get(tag);
            ndef.connect();
            NdefMessage ndefMsg=ndef.getNdefMessage();
            // The whole serialized message, record headers included, is decoded as UTF-8, not only
            // the record payload.
            payload=ndefMsg.toByteArray();
            str=new String(payload, Charset.forName("UTF-8"));
            ndef.close();
        }else{
            ToastUtils.showShort(activity,"设备与nfc卡连接断开，请重新连接...");
        }
        return str;
    }

    private void write(Tag tag)throws IOException,FormatException{
        if(tag != null){
            // Replaces whatever NDEF message the tag holds with the single vCard record from
            // createRecord.
            NdefRecord records[] = {createRecord()};
            NdefMessage message = new NdefMessage(records);
            Ndef ndef=Ndef.get(tag);
            ndef.connect();
            ndef.writeNdefMessage(message);
            ndef.close();
        }else{
            ToastUtils.showShort(activity,"设备与nfc卡连接断开，请重新连接...");
        }
    }

    private void delete(Tag tag)throws IOException,FormatException{
        if(tag != null){
            // Blanks the tag with one MIME record that has an empty type, id and payload, because
            // an NDEF message needs at least one record.
            NdefRecord records[] = {new NdefRecord(NdefRecord.TNF_MIME_MEDIA,new byte[]{},new byte[]{},new byte[]{})};
            NdefMessage message = new NdefMessage(records);
            Ndef ndef=Ndef.get(tag);
            ndef.connect();
            ndef.writeNdefMessage(message);
            ndef.close();
        }else{
            ToastUtils.showShort(activity,"设备与nfc卡连接断开，请重新连接...");
        }
    }

    private NdefRecord createRecord() throws UnsupportedEncodingException {
        String text="BEGIN:VCARD\n"+
                "VERSION:2.1\n"+
                "中国湖北省武汉市\n"+
                "武汉大学计算机学院\n"+
                "END:VCARD";
        // getBytes uses the platform default charset, which is UTF-8 on Android.
        byte[] textBytes = text.getBytes();
        NdefRecord textRecord = new NdefRecord(NdefRecord.TNF_MIME_MEDIA,"text/x-vCard".getBytes(),new byte[]{},textBytes);
        return textRecord;
    }

    //读取到的ID,可当做读取到的卡号
    private static byte[] mUID;

    /**
     * mUID is static, so every NfcManager shares the id last stored by treatAsNewTag; it is null
     * until then.
     */
    public byte[] getUID() {
        return mUID;
    }

    public int treatAsNewTag(Intent intent, Context context) {

        // Only ACTION_TECH_DISCOVERED intents are accepted; they store the id and return 0. Any
        // other action returns -4 and leaves the stored id unchanged.
        if (NfcAdapter.ACTION_TECH_DISCOVERED
                .equals(intent.getAction())) {
            Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
            try {
                tag = patchTag(tag);
            } catch (RuntimeException e) {
                // Newer platforms write more Tag fields (a cookie) than patchTag reads; the id is kept.
            }
            mUID = tag.getId();
            return 0;
        }
        return -4;
    }

    /**
     * Merges the SAK values of all NfcA entries into the first NfcA entry and
     * gives the MifareClassic entry the NfcA extras when it has none.
     *
     * @param tag the tag to patch, may be null
     * @return tag (Parcelable) that may be modified
     */
    public static Tag patchTag(Tag tag) {
        if (tag == null) {
            return null;
        } else {
            String[] elements = tag.getTechList();
            boolean modified = false;

            // The tag's fields are recovered by writing it to a Parcel and reading them back in
            // the order Tag writes them: id, tech codes, per-tech extras, service handle, mock
            // flag, then the binder.
            Parcel p = Parcel.obtain();
            tag.writeToParcel(p, 0);
            p.setDataPosition(0);

            int len = p.readInt();
            byte[] id = new byte[0];
            if (len >= 0) {
                id = new byte[len];
                p.readByteArray(id);
            }
            int[] oldTechList = new int[p.readInt()];
            p.readIntArray(oldTechList);
            Bundle[] techExtras = p.createTypedArray(Bundle.CREATOR);
            int serviceHandle = p.readInt();
            int isMock = p.readInt();
            IBinder tagService;
            // The parcel holds a binder only for a non-mock tag, so it is read only then, and
            // written back under the same rule below.
            if (isMock == 0) {
                tagService = p.readStrongBinder();
            } else {
                tagService = null;
            }
            p.recycle();

            int nfcaIdx = -1;
            int mifareClassicIdx = -1;
            boolean techListsEqual = true;
            short sak = 0;
            // SAK values from every NfcA entry are OR-ed together, so 0x08 in the first entry and
            // 0x20 in a later one give 0x28. techListsEqual turns false only when an NfcA entry
            // after the first carries a sak.
            for (int i = 0; i < elements.length; i++) {
                if (elements[i].equals(NfcA.class.getName())) {
                    if (nfcaIdx == -1) {
                        nfcaIdx = i;
                    }
                    if (techExtras[i] != null && techExtras[i].containsKey("sak")) {
                        sak = (short) (sak | techExtras[i].getShort("sak"));
                        if (nfcaIdx != i)
                            techListsEqual = false;
                    }
                } else if (elements[i].equals(MifareClassic.class.getName())) {
                    mifareClassicIdx = i;
                }
            }

            if (!techListsEqual) {
                // nfcaIdx is valid here, since techListsEqual can only turn false after an NfcA
                // entry was found.
                techExtras[nfcaIdx].putShort("sak", sak);
                modified = true;
            }
            if (nfcaIdx != -1 && mifareClassicIdx != -1 && techExtras[mifareClassicIdx] == null) {
                // Give MifareClassic the same extras as NfcA
                techExtras[mifareClassicIdx] = techExtras[nfcaIdx];
                modified = true;
            }

            // The parcel is rewritten in the order it was read so Tag.CREATOR can rebuild a tag
            // carrying the new extras. An unchanged tag is returned as the same object.
            if (modified) {
                Parcel np = Parcel.obtain();
                np.writeInt(id.length);
                np.writeByteArray(id);
                np.writeInt(oldTechList.length);
                np.writeIntArray(oldTechList);
                np.writeTypedArray(techExtras, 0);
                np.writeInt(serviceHandle);
                np.writeInt(isMock);
                if (isMock == 0) {
                    np.writeStrongBinder(tagService);
                }
                np.setDataPosition(0);

                Tag newTag = Tag.CREATOR.createFromParcel(np);
                np.recycle();

                return newTag;
            } else {
                return tag;
            }
        }
    }
}
