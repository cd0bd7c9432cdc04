/*
 * Persists a small settings record in an RMS record store named dmania.cfg: a state byte, a
 * progress int and two sound flags. The constructor first calls loadConfig. If that reports
 * failure, it writes the defaults as a new record and remembers that record's id. saveConfig later
 * overwrites the record with that same id. Each method opens the store and closes it again before
 * returning.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class ConfigStore {
    private String recordName;
    private int recordId;
    private byte state = 0;
    private int progress = 0;
    public boolean effectsOn = false;
    public boolean musicOn = false;

    public ConfigStore() {
        this.state = 0;
        this.progress = 0;
        this.effectsOn = false;
        // Defaults apply when nothing loads: music on, effects off, state and progress zero.
        this.musicOn = true;
        this.recordName = "dmania.cfg";

        if (!loadConfig()) {
            RecordStore recordStore = null;
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);

            int assignedId = 0;
            try {
                recordStore = RecordStore.openRecordStore(this.recordName, true);
            } catch (RecordStoreException rse) {
                System.out.println(rse);
                rse.printStackTrace();
            }

            try {
                // getNextRecordID returns the id that addRecord will assign next. It is captured
                // first so that saveConfig can later address the new record.
                assignedId = recordStore.getNextRecordID();
            } catch (RecordStoreException rse) {
                System.out.println(rse);
                rse.printStackTrace();
            }

            this.recordId = assignedId;

            // Record layout is 7 bytes: writeByte takes 1, writeInt 4 and each writeBoolean 1.
            // loadConfig and saveConfig must keep this same order.
            try {
                dos.writeByte(this.state);
                dos.writeInt(this.progress);
                dos.writeBoolean(this.effectsOn);
                dos.writeBoolean(this.musicOn);
                dos.flush();
            } catch (IOException ioe) {
                System.out.println(ioe);
                ioe.printStackTrace();
            }

            byte[] data = baos.toByteArray();
            try {
                recordStore.addRecord(data, 0, data.length);
                baos.reset();
            } catch (RecordStoreException rse) {
                System.out.println(rse);
                rse.printStackTrace();
            }

            try {
                recordStore.closeRecordStore();
            } catch (RecordStoreException rse) {
                System.out.println(rse);
                rse.printStackTrace();
            }
        }
    }

    private boolean loadConfig() {
        RecordStore recordStore = null;
        RecordEnumeration recordEnum = null;
        boolean ok = true;
        int numRecords = 0;

        try {
            // Opening with create set to true turns a missing store into an empty one. A first run
            // therefore reaches the zero-record branch and returns false.
            recordStore = RecordStore.openRecordStore(this.recordName, true);
        } catch (RecordStoreException rse) {
            System.out.println(rse);
            rse.printStackTrace();
            ok = false;
        }

        try {
            numRecords = recordStore.getNumRecords();
        } catch (RecordStoreException rse) {
            System.out.println(rse);
            rse.printStackTrace();
        }

        if (numRecords > 0) {
            try {
                recordEnum = recordStore.enumerateRecords(null, null, false);
            } catch (RecordStoreException rse) {
                System.out.println(rse);
                rse.printStackTrace();
                ok = false;
            }

            try {
                // Every record is read in turn, so with several records the fields and recordId
                // come from whichever one the enumeration yields last. With no comparator, that
                // order is not defined.
                while (recordEnum.hasNextElement()) {
                    int id = recordEnum.nextRecordId();
                    ByteArrayInputStream bais =
                        new ByteArrayInputStream(recordStore.getRecord(id));
                    DataInputStream dis = new DataInputStream(bais);

                    try {
                        this.recordId = id;
                        this.state = dis.readByte();
                        this.progress = dis.readInt();
                        this.effectsOn = dis.readBoolean();
                        this.musicOn = dis.readBoolean();
                    } catch (EOFException eofe) {
                        System.out.println(eofe);
                        eofe.printStackTrace();
                        ok = false;
                    }
                }
            } catch (RecordStoreException rse) {
                System.out.println(rse);
                rse.printStackTrace();
                ok = false;
            } catch (IOException ioe) {
                System.out.println(ioe);
                ioe.printStackTrace();
                ok = false;
            }
        } else {
            // An empty store means nothing was loaded, which sends the constructor down its
            // default-writing path.
            ok = false;
        }

        try {
            recordStore.closeRecordStore();
        } catch (RecordStoreException rse) {
            System.out.println(rse);
            rse.printStackTrace();
            ok = false;
        }

        return ok;
    }

    public final void saveConfig() {
        RecordStore recordStore = null;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);

        try {
            recordStore = RecordStore.openRecordStore(this.recordName, true);
        } catch (RecordStoreException rse) {
            System.out.println(rse);
            rse.printStackTrace();
        }

        try {
            // The state byte is forced to 1 on every save. A record written here therefore loads
            // with state 1, while the constructor's first record holds 0.
            this.state = 1;
            dos.writeByte(this.state);
            dos.writeInt(this.progress);
            dos.writeBoolean(this.effectsOn);
            dos.writeBoolean(this.musicOn);
            dos.flush();
        } catch (IOException ioe) {
            System.out.println(ioe);
            ioe.printStackTrace();
        }

        byte[] data = baos.toByteArray();
        try {
            // setRecord replaces the record found by loadConfig or created by the constructor,
            // instead of adding another.
            recordStore.setRecord(this.recordId, data, 0, data.length);
            baos.reset();
        } catch (RecordStoreException rse) {
            System.out.println(rse);
            rse.printStackTrace();
        }

        try {
            recordStore.closeRecordStore();
        } catch (RecordStoreException rse) {
            System.out.println(rse);
            rse.printStackTrace();
        }
    }
}
