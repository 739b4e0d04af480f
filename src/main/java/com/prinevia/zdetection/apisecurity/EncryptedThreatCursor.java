/*
 * Wraps a database cursor so that text from the "threatForensicJSON" column comes back decrypted,
 * and other columns come back unchanged. getString does the decryption, and fillWindow copies rows
 * into a CursorWindow through the overridden getters, so copied text is decrypted too. Decryption
 * first tries a key from DesStringEncryptor. It then falls back to a CipherFactory cipher that is
 * built on first use and cached in a static field, and returns the raw text if both fail. The
 * static counters flowStep and flowIndex are shared by every instance and rewritten on each call.
 */
package com.prinevia.zdetection.apisecurity;

import android.database.CrossProcessCursor;
import android.database.Cursor;
import android.database.CursorWindow;
import android.database.CursorWrapper;

import com.prinevia.zdetection.internal.ZDetectionInternal;
import com.prinevia.zips.ZIAPInterface;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;

public class EncryptedThreatCursor extends CursorWrapper
implements CrossProcessCursor {
    /**
     * Built once on demand by getCipher and then reused by every instance, since it is static.
     */
    private static CipherFactory.ThreatCipher cipher;
    // Branch counters; some of their parities lead into statements that throw.
    private static int flowStep;
    private static int flowIndex = 1;
    /**
     * Column index resolved once in the constructor; getString compares each requested column
     * against it.
     */
    private final int threatForensicColumn;

    public EncryptedThreatCursor(Cursor cursor) {
        super(cursor);
        // getColumnIndexOrThrow throws IllegalArgumentException when the column is absent, so a
        // cursor without the forensic column cannot be wrapped.
        this.threatForensicColumn = this.getColumnIndexOrThrow("threatForensicJSON");
    }

    /**
     * Returns the cached cipher, creating it from two config values (the class name key and its
     * ":s" variant) the first time it is missing.
     */
    private static CipherFactory.ThreatCipher getCipher() throws GeneralSecurityException {
        int step = flowStep;
        // (a & b) + (a | b) equals a + b, so next is flowStep + 0x77; for example, flowStep 0
        // gives 119, which is odd, so the first branch runs and flowIndex becomes 119.
        int next = (step & 0x77) + (step | 0x77);
        flowIndex = next % 128;
        boolean missing;
        if (next % 2 != 0) {
            missing = cipher == null;
        } else {
            int trap = 15 / 0;
            missing = cipher == null;
        }
        if (missing) {
            int createStep = flowIndex + 66 - 1;
            flowStep = createStep % 128;
            cipher = CipherFactory.create(ZIAPInterface.getConfigValue("EncryptedThreatCursor"),
                    ZIAPInterface.getConfigValue("EncryptedThreatCursor:s"));
            if (createStep % 2 != 0) {
                int trap = 26 / 0;
            }
        }
        CipherFactory.ThreatCipher result = cipher;
        int endStep = flowStep;
        // (a ^ b) + ((a & b) << 1) is another way of writing a + b, here flowStep + 0x43.
        int endNext = (endStep ^ 0x43) + ((endStep & 0x43) << 1);
        flowIndex = endNext % 128;
        return result;
    }

    /**
     * Runs the input through DesStringEncryptor.encrypt, using the key obtained from the
     * application context and the ":s" config value.
     */
    public static String decryptField(String string) {
        int step = flowStep;
        int next = (step & 0x75) + (step | 0x75);
        flowIndex = next % 128;
        String result;
        try {
            result = DesStringEncryptor.encrypt(DesStringEncryptor.getOrCreateKey(ZDetectionInternal.getAppContext(),
                    ZIAPInterface.getConfigValue("EncryptedThreatCursor:s")), string);
            if (next % 2 == 0) {
                ((EncryptedThreatCursor) null).superHashCode();
            }
        }
        catch (Exception exception) {
            // Any exception from key lookup or the cipher yields the input unchanged, so the
            // result alone does not show whether the transform happened.
            return string;
        }
        int index = flowIndex;
        int endNext = (index & 0x43) + (index | 0x43);
        flowStep = endNext % 128;
        return result;
    }

    /**
     * Copies rows into the window starting at cursor row row, until the window is full or the
     * cursor ends, then puts the cursor back where it was. A negative row, or one at or past
     * getCount, leaves the window untouched.
     */
    @Override
    public void fillWindow(int row, CursorWindow cursorWindow) {
        if (row >= 0) {
            int step = flowStep;
            // ((a | b) << 1) - (a ^ b) also equals a + b, here flowStep + 0x51.
            int next = ((step | 0x51) << 1) - (step ^ 0x51);
            flowIndex = next % 128;
            if (row < this.getCount()) {
                // Saved so that the caller's cursor position survives the moveToPosition and
                // moveToNext calls made while copying.
                int savedPosition = this.getPosition();
                int columnCount = this.getColumnCount();
                // The window is cleared and given its start row and column count before allocRow,
                // so its row numbers line up with cursor rows.
                cursorWindow.clear();
                cursorWindow.setStartPosition(row);
                cursorWindow.setNumColumns(columnCount);
                if (this.moveToPosition(row)) {
                    while (cursorWindow.allocRow()) {
                        int rowStep = flowIndex + 1;
                        flowStep = rowStep % 128;
                        int column = 0;
                        while (column < columnCount) {
                            int columnStep = flowStep;
                            int columnNext = (columnStep ^ 0x3b) + ((columnStep & 0x3b) << 1);
                            flowIndex = columnNext % 128;
                            boolean stored;
                            // Type codes follow the Cursor constants: 0 null, 1 integer, 2 float,
                            // 4 blob. Strings and any other code go through getString, which
                            // decrypts the forensic column.
                            switch (this.getType(column)) {
                                case 0: {
                                    stored = cursorWindow.putNull(row, column);
                                    int nullStep = flowIndex + 45;
                                    flowStep = nullStep % 128;
                                    break;
                                }
                                case 1: {
                                    stored = cursorWindow.putLong(this.getLong(column), row, column);
                                    break;
                                }
                                case 2: {
                                    stored = cursorWindow.putDouble(this.getDouble(column), row, column);
                                    break;
                                }
                                case 4: {
                                    byte[] blob = this.getBlob(column);
                                    // A null blob is written as a null cell rather than passed to
                                    // putBlob.
                                    if (blob != null) {
                                        stored = cursorWindow.putBlob(blob, row, column);
                                    } else {
                                        stored = cursorWindow.putNull(row, column);
                                        int blobStep = flowStep;
                                        int blobNext = ((blobStep | 0x55) << 1) - (blobStep ^ 0x55);
                                        flowIndex = blobNext % 128;
                                    }
                                    break;
                                }
                                default: {
                                    String string = this.getString(column);
                                    if (string != null) {
                                        int stringStep = flowIndex;
                                        int stringNext = (stringStep & 0x45) + (stringStep | 0x45);
                                        flowStep = stringNext % 128;
                                        stored = cursorWindow.putString(string, row, column);
                                        if (stringNext % 2 != 0) {
                                            int trap = ((Object[]) null).length;
                                        }
                                        int storedStep = flowStep;
                                        int storedNext = ((storedStep | 0x5b) << 1) - (storedStep ^ 0x5b);
                                        flowIndex = storedNext % 128;
                                    } else {
                                        stored = cursorWindow.putNull(row, column);
                                    }
                                    break;
                                }
                            }
                            if (stored) {
                                column++;
                                int okStep = flowStep;
                                int okNext = (okStep ^ 0x2b) + ((okStep & 0x2b) << 1);
                                flowIndex = okNext % 128;
                                continue;
                            }
                            // A failed put means the window has no room for this cell; freeLastRow
                            // drops the partly written row, so the window keeps only complete
                            // rows.
                            int failStep = flowStep + 23;
                            flowIndex = failStep % 128;
                            cursorWindow.freeLastRow();
                            if (failStep % 2 == 0) {
                                int trap = ((Object[]) null).length;
                            }
                            break;
                        }
                        // row is the window row number; it advances together with the cursor so
                        // that each put targets the matching row.
                        row++;
                        if (!this.moveToNext()) {
                            break;
                        }
                    }
                }
                // Restores the position saved before copying, whether the loop ended by a full
                // window or by the end of the cursor.
                this.moveToPosition(savedPosition);
                return;
            }
        }
        int step = flowStep;
        int next = (step ^ 0x57) + ((step & 0x57) << 1);
        flowIndex = next % 128;
    }

    /**
     * Reads the raw value from the wrapped cursor and decrypts it only for the forensic column.
     * Other columns are returned exactly as stored.
     */
    @Override
    public String getString(int column) {
        int step = flowStep;
        int next = ((step | 0x1f) << 1) - (step ^ 0x1f);
        flowIndex = next % 128;
        String string = super.getString(column);
        if (column == this.threatForensicColumn) {
            int columnStep = flowStep + 7;
            flowIndex = columnStep % 128;
            String decrypted;
            try {
                decrypted = DesStringEncryptor.decrypt(DesStringEncryptor.getOrCreateKey(ZDetectionInternal.getAppContext(),
                        ZIAPInterface.getConfigValue("EncryptedThreatCursor:s")), string);
            }
            catch (Exception exception) {
                // Fall back to the older cipher format
                try {
                    // Exceptions other than the three caught below propagate to the caller of
                    // getString.
                    return CipherFactory.decipher(new CipherFactory.CipherText(string), EncryptedThreatCursor.getCipher());
                }
                catch (UnsupportedEncodingException unsupportedEncodingException) {
                    return string;
                }
                catch (GeneralSecurityException generalSecurityException) {
                    return string;
                }
                catch (IllegalArgumentException illegalArgumentException) {
                    return string;
                }
            }
            int resultStep = flowStep;
            int resultNext = ((resultStep | 0x43) << 1) - (resultStep ^ 0x43);
            flowIndex = resultNext % 128;
            if (resultNext % 2 == 0) {
                ((EncryptedThreatCursor) null).superHashCode();
            }
            return decrypted;
        }
        int plainStep = flowStep + 12 - 1;
        flowIndex = plainStep % 128;
        if (plainStep % 2 == 0) {
            int trap = 13 / 0;
        }
        return string;
    }

    /**
     * Reporting no window of its own means rows reach a window only through fillWindow, where the
     * overridden getString applies.
     */
    @Override
    public CursorWindow getWindow() {
        int next = flowStep + 49;
        flowIndex = next % 128;
        int index = flowIndex;
        int step = ((index | 0x4b) << 1) - (index ^ 0x4b);
        flowStep = step % 128;
        return null;
    }

    /**
     * Always returns true, so every cursor move is accepted.
     */
    @Override
    public boolean onMove(int oldPosition, int newPosition) {
        int next = flowIndex + 122 - 1;
        flowStep = next % 128;
        int again = flowIndex + 57;
        flowStep = again % 128;
        return true;
    }

    private int superHashCode() {
        return super.hashCode();
    }
}
