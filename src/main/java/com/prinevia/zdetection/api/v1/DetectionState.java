/*
 * Holds an immutable triple of cloud, engine and error states plus an optional last-error text,
 * with value equality, hashing and a text form built from the three states. A static initializer
 * fills a 1396-byte table and sets seed, and decodeString turns slices of that table into strings
 * by a running byte difference. Four private methods each decode a program text and turn it into
 * an int array through reflective calls on classes whose names are also decoded. Each then steps
 * through that array on a StackMachine, handling negative return codes in a Java switch. They
 * share the static flag and appIdentity fields, and every decoded string depends on the static
 * initializer having run first.
 */
package com.prinevia.zdetection.api.v1;

import com.prinevia.zdetection.api.v1.enums.ZCloudState;
import com.prinevia.zdetection.api.v1.enums.ZEngineState;
import com.prinevia.zdetection.api.v1.enums.ZErrorState;

import java.util.Objects;

/**
 * The three state fields are final and lastError is assigned only by the four-argument
 * constructor, so instances never change after construction. Two instances built from the same
 * three enum values behave identically in hashed collections even when their lastError texts
 * differ.
 */
public class DetectionState {
    /**
     * Static and shared by every instance. It is set to 1 at the end of the static initializer.
     * After that, case -33 of equalsProgram, -7 of lastErrorProgram and -12 of hashCodeProgram
     * overwrite it from machine.result, so its current value reflects whichever program ran last.
     * Case -37 of equalsProgram and case -22 of toStringProgram read it.
     */
    private static int flag;
    /**
     * Static and shared. It is zero after static initialization. Case -38 of equalsProgram and
     * case -23 of toStringProgram write it. Case -32 of equalsProgram, -6 of lastErrorProgram and
     * -11 of hashCodeProgram read it, so one program's result can feed another's run.
     */
    private static int appIdentity;
    /**
     * decodeString reads this from index 1391 - offset onward, and the programs read single
     * indexes such as 2, 6, 39, 64, 578 and 583. The field is public and not final, so reassigning
     * it or editing its bytes changes every string decoded afterwards.
     */
    public static byte[] encodedTable;
    /**
     * initEncodedTable sets this to 17. The programs OR it into sizes and offsets. For example,
     * seed | 0x2cc is 733, which gives decodeString a length of 738 - 733 = 5. With seed left at
     * 0, the same expression would be 716 and the length would be 22.
     */
    public static int seed;
    /**
     * Neither constructor checks its arguments, so any of the three state fields may be null.
     * equals compares them with ==, so two null fields match each other.
     */
    public final ZEngineState engineState;
    public final ZCloudState cloudState;
    public final ZErrorState errorState;
    /**
     * Stays null unless the four-argument constructor is used. It is excluded from hashCode as
     * well as equals, which keeps the two methods consistent. toString appends it only when it is
     * non-null.
     */
    private String lastError;

    // Decodes a string of (738 - size) bytes from the encoded table, starting at (1391 - offset).
    private static String decodeString(final byte start, int offset, final short size) {
        // Reads the static field once into a local, so one call decodes from a single array even
        // if encodedTable is reassigned during the call.
        final byte[] table = DetectionState.encodedTable;
        // Worked example: offset 796 gives position 595, and size 737 gives length 1. In that case
        // only the first byte is produced and the table is never read.
        int position = 1391 - offset;
        final int length = 738 - size;
        // The first output byte comes only from start, never from the table. The + 44 is done in
        // int arithmetic and narrowed to a byte at the write, so the value wraps modulo 256.
        final int first = start + 44;
        final byte[] output = new byte[length];
        // current starts as the last valid index, length - 1. The table branch copies it into last
        // and then reuses current as the running byte value. For the first write to succeed,
        // length = 738 - size must be at least 1.
        int current = length - 1;
        decode: {
            int delta;
            int last;
            int written;
            // Without a table, the running value starts at length - 1 and the first delta is the
            // position itself. The first byte written by the loop is therefore (length - 1) -
            // position + 2 rather than start + 44.
            if (table == null) {
                delta = position;
                last = current;
                written = 0;
            } else {
                // Writes start + 44 as byte 0. It stops at once when the string is one byte long;
                // otherwise it takes table[position] as the first delta.
                int slot = 0;
                output[slot] = (byte) first;
                written = slot + 1;
                if (slot == current) {
                    break decode;
                }
                delta = table[position];
                last = current;
                current = first;
            }
            // Each pass computes the next byte as previous - delta + 2, where delta is the table
            // byte read on the pass before. Trace with length 3 at position 595: byte1 = byte0 -
            // table[595] + 2 and byte2 = byte1 - table[596] + 2. The loop stops after writing slot
            // 2 and does not read table[597]. Table bytes are signed, so a negative delta raises
            // the value.
            while (true) {
                position++;
                int slot = written;
                current = current + -delta + 2;
                output[slot] = (byte) current;
                written = slot + 1;
                if (slot == last) {
                    break;
                }
                delta = table[position];
            }
        }
        // The hibyte constructor maps each byte b to the char (0 << 8) | (b & 0xff). Output bytes
        // therefore become chars 0 to 255 one for one, with no charset decoding.
        return new String(output, 0);
    }

    static {
        // The order matters. seed is zeroed, then initEncodedTable installs the table and sets
        // seed to 17, so every later decodeString argument built from seed sees 17. appIdentity
        // and flag are assigned afterwards and are not touched by initEncodedTable.
        DetectionState.seed = 0;
        initEncodedTable();
        DetectionState.appIdentity = 0;
        DetectionState.flag = 1;
    }

    /**
     * Leaves lastError null, so getLastError returns null and toString omits the lastError part.
     * Nulls for any of the three states are stored as given.
     */
    public DetectionState(final ZCloudState cloudState, final ZEngineState engineState, final ZErrorState errorState) {
        this.cloudState = cloudState;
        this.engineState = engineState;
        this.errorState = errorState;
    }

    /**
     * A null lastError here behaves exactly like the three-argument constructor in getLastError,
     * toString, equals and hashCode.
     */
    public DetectionState(final ZCloudState cloudState, final ZEngineState engineState, final ZErrorState errorState, final String lastError) {
        this.cloudState = cloudState;
        this.engineState = engineState;
        this.errorState = errorState;
        this.lastError = lastError;
    }

    /**
     * Builds a fresh 1396-byte array on each call and assigns encodedTable only after the copy
     * succeeds, then sets seed. A second call from inside the package replaces the table that
     * later decodes see.
     */
    static void initEncodedTable() {
        try {
            final byte[] table = new byte[1396];
            // The table's literal is lost (empty): copy what it holds and leave the rest zero.
            final byte[] literal = "".getBytes("ISO-8859-1");
            // arraycopy throws IndexOutOfBoundsException if the literal has more than 1396 bytes.
            // The catch below passes that exception on.
            System.arraycopy(literal, 0, table, 0, literal.length);
            DetectionState.encodedTable = table;
            DetectionState.seed = 17;
        }
        catch (Throwable t) {
            // getBytes with a charset name declares the checked UnsupportedEncodingException,
            // which is why the catch exists. A throw from here during static initialization makes
            // the JVM raise ExceptionInInitializerError and leaves the class unusable.
            throw sneakyThrow(t);
        }
    }

    /**
     * Equal when of the same class with the same cloud, engine and error states; lastError is not
     * compared.
     */
    @Override
    public boolean equals(Object o) {
        // The identity check returns true early, which also covers instances whose states are
        // null.
        if (this == o) {
            return true;
        }
        // Uses getClass() rather than instanceof, so an instance of a subclass never equals a
        // plain DetectionState, and equals stays symmetric between them.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        final DetectionState other = (DetectionState) o;
        // Reference comparison is exact for enum constants, because each constant is a single
        // instance. Two instances built from the same three constants are equal even if only one
        // of them has a lastError.
        return cloudState == other.cloudState && engineState == other.engineState && errorState == other.errorState;
    }

    @Override
    public int hashCode() {
        // Objects.hash computes 31 * (31 * (31 + h(cloud)) + h(engine)) + h(error), counting null
        // as 0, so three nulls give 31 * 31 * 31 = 29791. Enum hashCode is final and based on
        // identity. The result is therefore stable within one JVM run but can differ between runs.
        return Objects.hash(cloudState, engineState, errorState);
    }

    @Override
    public String toString() {
        // Enum values print through their own toString and nulls print as null. The lastError part
        // appears only for a non-null value, so an instance from the three-argument constructor
        // ends with its errorState value followed directly by }.
        return "DetectionState{cloudState=" + cloudState + ", engineState=" + engineState + ", errorState=" + errorState
                + (lastError == null ? "" : ", lastError=" + lastError) + "}";
    }

    /**
     * Returns null for instances built with the three-argument constructor.
     */
    public String getLastError() {
        return lastError;
    }

    // The four programs below ran on StackMachine from the encoded table, whose data is lost; the
    // methods above take their place.
    private boolean equalsProgram(Object o) {
        // Every failure inside, checked or not, reaches the outer catch and is rethrown unchanged
        // through sneakyThrow. Callers may therefore see checked exceptions such as
        // NoSuchMethodException even though this method declares none.
        try {
            // Unlike the other three programs, this machine is built with both this and the
            // compared object o.
            final StackMachine machine = new StackMachine(this, o);
            final byte[] table = encodedTable;
            // The program text is decoded from position 1391 - 796 = 595. Its length, 738 -
            // table[64], depends on a table byte read as a signed value.
            final String programText = decodeString((byte) table[6], (short) 796, (short) table[64]);
            final byte argumentStart = (byte) encodedTable[64];
            // Built the same way in all four programs. Size 737 gives a one-byte string whose byte
            // is start + 44, with start taken from table[64]. Because only one byte is produced,
            // the offset expression never leads to a table read.
            final String programArgument = decodeString(argumentStart, (short) (argumentStart | 0x396), (short) 737);
            int pc;
            byte classStart;
            short classSize;
            Object[] tokens;
            try {
                Object[] arguments = new Object[1];
                pc = 0;
                arguments[0] = programArgument;
                classStart = (byte) 62;
                short classOffset = (short) encodedTable[39];
                classSize = (short) 722;
                // Calls by reflection a method of the class whose name is decoded from table[39]
                // with size 722 (16 bytes). The method name is 738 - 733 = 5 bytes long, and the
                // call passes programArgument. programText is the receiver, so invoke throws
                // IllegalArgumentException unless it is an instance of that class. The cast throws
                // ClassCastException unless the result is an Object[].
                tokens = (Object[]) Class.forName(decodeString(classStart, classOffset, classSize))
                        .getMethod(decodeString((byte) 71, (short) 800, (short) (seed | 0x2cc)),
                        Class.forName(decodeString(classStart, (short) encodedTable[39], classSize))).invoke(programText, arguments);
            }
            catch (Throwable t) {
                // Method.invoke wraps exceptions thrown by the called method in
                // InvocationTargetException, and taking the cause rethrows the original.
                // Exceptions raised before the call, such as ClassNotFoundException, usually carry
                // no cause and are rethrown as they are. Any exception that does carry a cause is
                // replaced by that cause.
                final Throwable cause = t.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw t;
            }
            // One opcode per token, in token order. If the token array is empty, the first
            // opcodes[pc] read throws ArrayIndexOutOfBoundsException, which leaves the method
            // through the outer catch.
            final int[] opcodes = new int[tokens.length];
            for (int index = 0; index < tokens.length; index++) {
                Object token = tokens[index];
                short parserOffset;
                Object parsed;
                try {
                    Object[] arguments = {token};
                    parserOffset = (short) 816;
                    // Loads a second class whose 17-byte name (738 - 721) is read from position
                    // 1391 - 816 = 575. It then calls a static method on that class, with a null
                    // receiver, taking one parameter of the first class and passing the token as
                    // the argument.
                    Class<?> parserClass = Class.forName(decodeString(classStart, parserOffset, (short) (seed | 0x2c0)));
                    byte parseStart = (byte) 74;
                    parsed = parserClass.getMethod(decodeString(parseStart, (short) (parseStart | 0x411), (short) (seed | 0x2ca)),
                            Class.forName(decodeString(classStart, (short) encodedTable[39], classSize))).invoke(null, arguments);
                }
                catch (Throwable t) {
                    final Throwable cause = t.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw t;
                }
                int intValue;
                try {
                    // Calls a no-argument instance method on the parsed object. Its name uses
                    // start seed | 0x2c = 61, position 1391 - 1109 = 282 and length 8. The result
                    // is cast to Integer and auto-unboxed, so a null return throws
                    // NullPointerException.
                    intValue = (Integer) Class.forName(decodeString(classStart, parserOffset, (short) (seed | 0x2c0)))
                            .getMethod(decodeString((byte) (seed | 0x2c), (short) (seed | 0x444), (short) 730), new Class<?>[0])
                            .invoke(parsed, new Object[0]);
                }
                catch (Throwable t) {
                    final Throwable cause = t.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw t;
                }
                opcodes[index] = intValue;
            }
            // Runs the opcode program on the stack machine
            while (true) {
                // next is fixed before dispatch. Cases that set pc and continue replace it, and
                // every other path ends at pc = next. The loop exits only through the return in
                // case -19 or by an exception, including ArrayIndexOutOfBoundsException when pc
                // passes the last opcode.
                int next = pc + 1;
                jumpToEnd: {
                    advance: {
                        int value;
                        pushValue: {
                            Object pushedValue;
                            // execute returns a code. Only the negative codes listed here get Java
                            // handling; any other code takes the default branch and moves on to
                            // the next opcode.
                            switch (machine.execute(opcodes[pc])) {
                                // Plain jump cases like this one only retarget pc. Two-way cases
                                // decide their target from machine.result after a follow-up
                                // execute call.
                                case -73:
                                    pc = 215;
                                    continue;
                                case -72: {
                                    machine.execute(59);
                                    // Branches on an exact value: result 52 goes to 81, and any
                                    // other result goes to 32.
                                    if (machine.result != 52) {
                                        pc = 32;
                                        continue;
                                    }
                                    pc = 81;
                                    continue;
                                }
                                case -71:
                                    pc = 210;
                                    continue;
                                case -70: {
                                    machine.execute(59);
                                    int result = machine.result;
                                    // The first test is implied by the second, so only result 1
                                    // goes to 162. Zero and every other value go to 61.
                                    if (result != 0 && result == 1) {
                                        pc = 162;
                                        continue;
                                    }
                                    pc = 61;
                                    continue;
                                }
                                case -69:
                                    pc = 205;
                                    continue;
                                case -68: {
                                    machine.execute(59);
                                    int result = machine.result;
                                    if (result != 0 && result == 1) {
                                        pc = 7;
                                        continue;
                                    }
                                    pc = 104;
                                    continue;
                                }
                                case -67:
                                    pc = 200;
                                    continue;
                                case -66: {
                                    machine.execute(59);
                                    // Any non-zero result goes to 116 and zero goes to 5. Case
                                    // -70, by contrast, needs exactly 1.
                                    if (machine.result != 0) {
                                        pc = 116;
                                        continue;
                                    }
                                    pc = 5;
                                    continue;
                                }
                                case -65:
                                    pc = 195;
                                    continue;
                                case -64: {
                                    machine.execute(59);
                                    int result = machine.result;
                                    if (result != 0 && result == 1) {
                                        pc = 39;
                                        continue;
                                    }
                                    pc = 183;
                                    continue;
                                }
                                case -63:
                                    pc = 190;
                                    continue;
                                case -62: {
                                    machine.execute(59);
                                    int result = machine.result;
                                    if (result != 0 && result == 1) {
                                        pc = 41;
                                        continue;
                                    }
                                    pc = 166;
                                    continue;
                                }
                                case -61:
                                    pc = 185;
                                    continue;
                                case -60: {
                                    machine.execute(59);
                                    // A non-zero result goes to 20. Zero leaves through jumpToEnd,
                                    // which skips pc = next and lands on pc = 18.
                                    if (machine.result != 0) {
                                        pc = 20;
                                        continue;
                                    }
                                    break jumpToEnd;
                                }
                                case -59:
                                    pc = 196;
                                    continue;
                                case -58:
                                    pc = 198;
                                    continue;
                                case -57: {
                                    machine.execute(29);
                                    // The sense is opposite to -60: zero jumps to 182, while a
                                    // non-zero result breaks to advance and continues at next.
                                    if (machine.result == 0) {
                                        pc = 182;
                                        continue;
                                    }
                                    break advance;
                                }
                                case -56:
                                    pc = 211;
                                    continue;
                                case -55:
                                    pc = 213;
                                    continue;
                                case -54: {
                                    machine.execute(29);
                                    if (machine.result == 0) {
                                        pc = 161;
                                        continue;
                                    }
                                    break advance;
                                }
                                case -53:
                                    pc = 1;
                                    continue;
                                case -52:
                                    pc = 147;
                                    continue;
                                case -51: {
                                    machine.execute(29);
                                    if (machine.result == 0) {
                                        pc = 146;
                                        continue;
                                    }
                                    break advance;
                                }
                                case -50:
                                    pc = 11;
                                    continue;
                                case -49:
                                    pc = 132;
                                    continue;
                                case -48: {
                                    machine.execute(32);
                                    if (machine.result == 0) {
                                        pc = 131;
                                        continue;
                                    }
                                    break advance;
                                }
                                case -47:
                                    pc = 201;
                                    continue;
                                case -46:
                                    pc = 203;
                                    continue;
                                case -45: {
                                    machine.execute(32);
                                    if (machine.result == 0) {
                                        pc = 115;
                                        continue;
                                    }
                                    break advance;
                                }
                                case -44:
                                    pc = 48;
                                    continue;
                                case -43:
                                    pc = 103;
                                    continue;
                                case -42: {
                                    machine.execute(29);
                                    if (machine.result == 0) {
                                        pc = 102;
                                        continue;
                                    }
                                    break advance;
                                }
                                case -41:
                                    pc = 30;
                                    continue;
                                case -40:
                                    pc = 91;
                                    continue;
                                case -39: {
                                    machine.execute(32);
                                    if (machine.result == 0) {
                                        pc = 90;
                                        continue;
                                    }
                                    break advance;
                                }
                                case -38: {
                                    // Sets operand to 1, runs codes 7 and 27, and stores
                                    // machine.result in the shared static appIdentity. Case -32
                                    // later pushes that value, and the other programs read it too.
                                    machine.operand = 1;
                                    machine.execute(7);
                                    machine.execute(27);
                                    appIdentity = machine.result;
                                    break advance;
                                }
                                case -37:
                                    // Breaks to pushValue, which gives the value to execute(20) as
                                    // machine.operand before moving on.
                                    value = flag;
                                    break pushValue;
                                case -36:
                                    pc = 59;
                                    continue;
                                case -35:
                                    pc = 80;
                                    continue;
                                case -34: {
                                    machine.execute(29);
                                    if (machine.result == 0) {
                                        pc = 79;
                                        continue;
                                    }
                                    break advance;
                                }
                                case -33: {
                                    machine.operand = 1;
                                    machine.execute(7);
                                    machine.execute(27);
                                    flag = machine.result;
                                    break advance;
                                }
                                case -32:
                                    value = appIdentity;
                                    break pushValue;
                                case -31:
                                    pc = 133;
                                    continue;
                                case -30:
                                    pc = 64;
                                    continue;
                                case -29:
                                    pc = 148;
                                    continue;
                                case -28:
                                    pc = 52;
                                    continue;
                                case -27:
                                    pc = 50;
                                    continue;
                                case -26:
                                    pc = 93;
                                    continue;
                                case -25: {
                                    machine.execute(2);
                                    if (machine.result == 0) {
                                        pc = 47;
                                        continue;
                                    }
                                    break advance;
                                }
                                case -24: {
                                    machine.operand = 1;
                                    machine.execute(7);
                                    machine.execute(8);
                                    // Cases -24, -20, -15 and -14 use the same sequence of operand
                                    // 1 and codes 7 and 8, then cast machine.top to
                                    // DetectionState. The cast throws ClassCastException for any
                                    // other type, and a field read on null throws
                                    // NullPointerException. Each case sets a field or the object
                                    // itself as pushedValue for execute(9).
                                    pushedValue = ((DetectionState) machine.top).errorState;
                                    break;
                                }
                                case -23:
                                    pc = 191;
                                    continue;
                                case -22:
                                    pc = 193;
                                    continue;
                                case -21: {
                                    machine.execute(10);
                                    if (machine.result == 0) {
                                        pc = 38;
                                        continue;
                                    }
                                    break advance;
                                }
                                case -20: {
                                    machine.operand = 1;
                                    machine.execute(7);
                                    machine.execute(8);
                                    pushedValue = ((DetectionState) machine.top).engineState;
                                    break;
                                }
                                case -19: {
                                    machine.execute(14);
                                    // The only normal exit of this method. Code 14 is run, and a
                                    // non-zero machine.result counts as equal.
                                    return machine.result != 0;
                                }
                                case -18:
                                    pc = 216;
                                    continue;
                                case -17:
                                    pc = 218;
                                    continue;
                                case -16: {
                                    machine.execute(10);
                                    if (machine.result == 0) {
                                        pc = 29;
                                        continue;
                                    }
                                    break advance;
                                }
                                case -15: {
                                    machine.operand = 1;
                                    machine.execute(7);
                                    machine.execute(8);
                                    pushedValue = ((DetectionState) machine.top).cloudState;
                                    break;
                                }
                                case -14: {
                                    machine.operand = 1;
                                    machine.execute(7);
                                    machine.execute(8);
                                    pushedValue = (DetectionState) machine.top;
                                    break;
                                }
                                case -13:
                                    pc = 57;
                                    continue;
                                case -12:
                                    pc = 186;
                                    continue;
                                case -11:
                                    pc = 188;
                                    continue;
                                case -10: {
                                    machine.execute(10);
                                    if (machine.result == 0) {
                                        pc = 17;
                                        continue;
                                    }
                                    break advance;
                                }
                                case -9: {
                                    machine.operand = 1;
                                    machine.execute(7);
                                    machine.execute(8);
                                    // Unlike the neighbouring push cases, this one does not cast.
                                    // It reads top.getClass(), so any non-null object works here
                                    // and null throws NullPointerException.
                                    pushedValue = machine.top.getClass();
                                    break;
                                }
                                case -8:
                                    // Like -60 with a zero result, this leaves through jumpToEnd
                                    // to pc = 18 without advancing.
                                    break jumpToEnd;
                                case -7:
                                    pc = 118;
                                    continue;
                                case -6: {
                                    // Code 5 is run before this branch, where the other branch
                                    // cases run 59, 29, 32, 10 or 2. A zero result jumps to 10.
                                    machine.execute(5);
                                    if (machine.result == 0) {
                                        pc = 10;
                                        continue;
                                    }
                                    break advance;
                                }
                                case -5:
                                    pc = 66;
                                    continue;
                                case -4:
                                    pc = 206;
                                    continue;
                                case -3:
                                    pc = 208;
                                    continue;
                                case -2: {
                                    machine.execute(2);
                                    if (machine.result == 0) {
                                        pc = 4;
                                        continue;
                                    }
                                    break advance;
                                }
                                case -1:
                                    pc = 53;
                                    continue;
                                default:
                                    break advance;
                            }
                            // Reached only through the plain switch breaks of -24, -20, -15, -14
                            // and -9, each of which sets pushedValue first.
                            machine.pushed = pushedValue;
                            machine.execute(9);
                            break advance;
                        }
                        // Reached from -37 and -32, which supply the static flag or appIdentity as
                        // the operand of execute(20).
                        machine.operand = value;
                        machine.execute(20);
                    }
                    pc = next;
                    continue;
                }
                // The jumpToEnd target, shared by -60 with a zero result and by -8.
                pc = 18;
            }
        }
        catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Returns whatever String machine.top holds after code 79 in case -5. The program reads
     * lastError in case -2 and shares flag and appIdentity with the other programs.
     */
    private String lastErrorProgram() {
        try {
            // Built with this alone. The program reaches the lastError field through case -2.
            final StackMachine machine = new StackMachine(this);
            // Decoded from position 1391 - 918 = 473. The size seed | 0x26a is 635, so the text is
            // 738 - 635 = 103 bytes long.
            final String programText = decodeString((byte) encodedTable[6], (short) 918, (short) (seed | 0x26a));
            final byte argumentStart = (byte) encodedTable[64];
            final String programArgument = decodeString(argumentStart, (short) (argumentStart | 0x396), (short) 737);
            int pc;
            byte classStart;
            short classSize;
            Object[] tokens;
            try {
                Object[] arguments = new Object[1];
                pc = 0;
                arguments[0] = programArgument;
                classStart = (byte) 62;
                short classOffset = (short) encodedTable[39];
                classSize = (short) 722;
                // Uses the same two-step reflective conversion as equalsProgram: the program text
                // becomes a token array, and each token then becomes an int.
                tokens = (Object[]) Class.forName(decodeString(classStart, classOffset, classSize))
                        .getMethod(decodeString((byte) 71, (short) 800, (short) (seed | 0x2cc)),
                        Class.forName(decodeString(classStart, (short) encodedTable[39], classSize))).invoke(programText, arguments);
            }
            catch (Throwable t) {
                final Throwable cause = t.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw t;
            }
            final int[] opcodes = new int[tokens.length];
            for (int index = 0; index < tokens.length; index++) {
                Object token = tokens[index];
                short parserOffset;
                Object parsed;
                try {
                    Object[] arguments = {token};
                    parserOffset = (short) 816;
                    Class<?> parserClass = Class.forName(decodeString(classStart, parserOffset, (short) (seed | 0x2c0)));
                    byte parseStart = (byte) 74;
                    parsed = parserClass.getMethod(decodeString(parseStart, (short) (parseStart | 0x411), (short) (seed | 0x2ca)),
                            Class.forName(decodeString(classStart, (short) encodedTable[39], classSize))).invoke(null, arguments);
                }
                catch (Throwable t) {
                    final Throwable cause = t.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw t;
                }
                int intValue;
                try {
                    intValue = (Integer) Class.forName(decodeString(classStart, parserOffset, (short) (seed | 0x2c0)))
                            .getMethod(decodeString((byte) (seed | 0x2c), (short) (seed | 0x444), (short) 730), new Class<?>[0])
                            .invoke(parsed, new Object[0]);
                }
                catch (Throwable t) {
                    final Throwable cause = t.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw t;
                }
                opcodes[index] = intValue;
            }
            // Runs the opcode program on the stack machine
            while (true) {
                int next = pc + 1;
                // A single switch with plain breaks. Every case that neither jumps nor returns
                // falls through to pc = next, so no labeled exits are needed.
                switch (machine.execute(opcodes[pc])) {
                    case -13:
                        pc = 8;
                        continue;
                    case -12:
                        pc = 32;
                        continue;
                    case -11: {
                        machine.execute(29);
                        // Zero jumps to 31. A non-zero result breaks out and continues at next.
                        if (machine.result == 0) {
                            pc = 31;
                            continue;
                        }
                        break;
                    }
                    case -10:
                        pc = 1;
                        continue;
                    case -9:
                        pc = 19;
                        continue;
                    case -8: {
                        machine.execute(29);
                        if (machine.result == 0) {
                            pc = 18;
                            continue;
                        }
                        break;
                    }
                    case -7: {
                        machine.operand = 1;
                        machine.execute(7);
                        machine.execute(27);
                        // Overwrites the shared static flag, which equalsProgram and
                        // hashCodeProgram also set.
                        flag = machine.result;
                        break;
                    }
                    case -6: {
                        // appIdentity may still hold a value left by an earlier run of
                        // equalsProgram or toStringProgram. It becomes the operand of execute(20).
                        machine.operand = appIdentity;
                        machine.execute(20);
                        break;
                    }
                    case -5: {
                        machine.execute(79);
                        // A non-String top throws ClassCastException, which the outer catch
                        // rethrows. A null top is returned as null.
                        return (String) machine.top;
                    }
                    case -4:
                        pc = 10;
                        continue;
                    case -3:
                        pc = 20;
                        continue;
                    case -2: {
                        machine.operand = 1;
                        machine.execute(7);
                        machine.execute(8);
                        // Sends the instance's lastError, possibly null, out through
                        // machine.pushed and execute(9). This is the same field getLastError
                        // returns directly.
                        machine.pushed = ((DetectionState) machine.top).lastError;
                        machine.execute(9);
                        break;
                    }
                    case -1:
                        pc = 4;
                        continue;
                    default:
                        break;
                }
                pc = next;
            }
        }
        catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Returns the int that code 14 leaves in machine.result. Cases -7, -5 and -3 hash enum values
     * read from machine.top and pass them to execute(20).
     */
    private int hashCodeProgram() {
        try {
            final StackMachine machine = new StackMachine(this);
            // Decoded from position 1391 - 1102 = 289 with length 738 - 553 = 185.
            final String programText = decodeString((byte) encodedTable[6], (short) 1102, (short) 553);
            final byte argumentStart = (byte) encodedTable[64];
            final String programArgument = decodeString(argumentStart, (short) (argumentStart | 0x396), (short) 737);
            int pc;
            byte classStart;
            short classSize;
            Object[] tokens;
            try {
                Object[] arguments = new Object[1];
                pc = 0;
                arguments[0] = programArgument;
                classStart = (byte) 62;
                short classOffset = (short) encodedTable[39];
                classSize = (short) 722;
                tokens = (Object[]) Class.forName(decodeString(classStart, classOffset, classSize))
                        .getMethod(decodeString((byte) 71, (short) 800, (short) (seed | 0x2cc)),
                        Class.forName(decodeString(classStart, (short) encodedTable[39], classSize))).invoke(programText, arguments);
            }
            catch (Throwable t) {
                final Throwable cause = t.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw t;
            }
            final int[] opcodes = new int[tokens.length];
            for (int index = 0; index < tokens.length; index++) {
                Object token = tokens[index];
                short parserOffset;
                Object parsed;
                try {
                    Object[] arguments = {token};
                    parserOffset = (short) 816;
                    Class<?> parserClass = Class.forName(decodeString(classStart, parserOffset, (short) (seed | 0x2c0)));
                    byte parseStart = (byte) 74;
                    parsed = parserClass.getMethod(decodeString(parseStart, (short) (parseStart | 0x411), (short) (seed | 0x2ca)),
                            Class.forName(decodeString(classStart, (short) encodedTable[39], classSize))).invoke(null, arguments);
                }
                catch (Throwable t) {
                    final Throwable cause = t.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw t;
                }
                int intValue;
                try {
                    intValue = (Integer) Class.forName(decodeString(classStart, parserOffset, (short) (seed | 0x2c0)))
                            .getMethod(decodeString((byte) (seed | 0x2c), (short) (seed | 0x444), (short) 730), new Class<?>[0])
                            .invoke(parsed, new Object[0]);
                }
                catch (Throwable t) {
                    final Throwable cause = t.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw t;
                }
                opcodes[index] = intValue;
            }
            // Runs the opcode program on the stack machine
            while (true) {
                int next = pc + 1;
                advance: {
                    int value;
                    pushValue: {
                        Enum<?> state;
                        int intValue;
                        // Each kind of exit does something different. break pushValue passes
                        // value, a plain break out of the switch passes intValue, and break
                        // advance passes nothing. All three then reach pc = next.
                        switch (machine.execute(opcodes[pc])) {
                            case -17:
                                pc = 56;
                                continue;
                            case -16: {
                                machine.execute(59);
                                int result = machine.result;
                                pc = 40;
                                // pc is set to 40 first and is overwritten only when result is
                                // exactly 20, which sends control to 1.
                                if (result != 20) {
                                    continue;
                                }
                                pc = 1;
                                continue;
                            }
                            case -15:
                                pc = 57;
                                continue;
                            case -14:
                                pc = 59;
                                continue;
                            case -13: {
                                machine.execute(29);
                                if (machine.result == 0) {
                                    pc = 39;
                                    continue;
                                }
                                break advance;
                            }
                            case -12: {
                                machine.operand = 1;
                                machine.execute(7);
                                machine.execute(27);
                                flag = machine.result;
                                break advance;
                            }
                            case -11:
                                value = appIdentity;
                                break pushValue;
                            case -10: {
                                machine.execute(14);
                                // The int from code 14 is returned as the hash. The method ends
                                // only here or by an exception.
                                return machine.result;
                            }
                            case -9:
                                pc = 25;
                                continue;
                            case -8:
                                pc = 23;
                                continue;
                            case -7: {
                                machine.operand = 1;
                                machine.execute(7);
                                machine.execute(8);
                                // Casts machine.top to ZErrorState. The reflective call reaches
                                // the final Enum.hashCode, so the value is identity based and can
                                // change between JVM runs. Invoking on a null top throws
                                // NullPointerException.
                                ZErrorState errorValue = (ZErrorState) machine.top;
                                try {
                                    value = (Integer) ZErrorState.class.getMethod("hashCode", new Class<?>[0])
                                            .invoke(errorValue, new Object[0]);
                                    break pushValue;
                                }
                                catch (Throwable t) {
                                    final Throwable cause = t.getCause();
                                    if (cause != null) {
                                        throw cause;
                                    }
                                    throw t;
                                }
                            }
                            case -6: {
                                machine.operand = 1;
                                machine.execute(7);
                                machine.execute(8);
                                state = ((DetectionState) machine.top).errorState;
                                // Pushes the errorState field itself, not its hash. Case -7 is the
                                // one that hashes a ZErrorState taken from the machine.
                                machine.pushed = state;
                                machine.execute(9);
                                break advance;
                            }
                            case -5: {
                                machine.operand = 1;
                                machine.execute(7);
                                machine.execute(8);
                                ZEngineState engineValue = (ZEngineState) machine.top;
                                try {
                                    // Cases -5 and -3 store into intValue and leave with a plain
                                    // break. Their hash reaches execute(20) through the lines
                                    // after the switch rather than through pushValue.
                                    intValue = (Integer) ZEngineState.class.getMethod("hashCode", new Class<?>[0])
                                            .invoke(engineValue, new Object[0]);
                                    break;
                                }
                                catch (Throwable t) {
                                    final Throwable cause = t.getCause();
                                    if (cause != null) {
                                        throw cause;
                                    }
                                    throw t;
                                }
                            }
                            case -4: {
                                machine.operand = 1;
                                machine.execute(7);
                                machine.execute(8);
                                state = ((DetectionState) machine.top).engineState;
                                machine.pushed = state;
                                machine.execute(9);
                                break advance;
                            }
                            case -3: {
                                machine.operand = 1;
                                machine.execute(7);
                                machine.execute(8);
                                ZCloudState cloudValue = (ZCloudState) machine.top;
                                try {
                                    intValue = (Integer) ZCloudState.class.getMethod("hashCode", new Class<?>[0])
                                            .invoke(cloudValue, new Object[0]);
                                    break;
                                }
                                catch (Throwable t) {
                                    final Throwable cause = t.getCause();
                                    if (cause != null) {
                                        throw cause;
                                    }
                                    throw t;
                                }
                            }
                            case -2: {
                                machine.operand = 1;
                                machine.execute(7);
                                machine.execute(8);
                                // Works like -4 and -6 but for cloudState. It runs operand 1 with
                                // codes 7 and 8, then sends the field out through machine.pushed
                                // and execute(9).
                                state = ((DetectionState) machine.top).cloudState;
                                machine.pushed = state;
                                machine.execute(9);
                                break advance;
                            }
                            case -1:
                                pc = 18;
                                continue;
                            default:
                                break advance;
                        }
                        // Reached only from -5 and -3.
                        machine.operand = intValue;
                        machine.execute(20);
                        break advance;
                    }
                    // Reached from -11, which supplies appIdentity, and from -7, which supplies
                    // the error-state hash.
                    machine.operand = value;
                    machine.execute(20);
                }
                pc = next;
            }
        }
        catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Returns the String that machine.top holds after code 79 in case -20. Cases push text pieces,
     * state fields and reflective call results. Failures during a small pc range are handed back
     * to the program instead of ending the method.
     */
    private String toStringProgram() {
        try {
            final StackMachine machine = new StackMachine(this);
            final byte programStart = (byte) encodedTable[6];
            // The offset programStart | 0x56a is formed from a table byte, so the start position
            // moves with table[6]. The size seed | 0x1c0 is 465, giving 738 - 465 = 273 bytes.
            final String programText = decodeString(programStart, (short) (programStart | 0x56a), (short) (seed | 0x1c0));
            final byte argumentStart = (byte) encodedTable[64];
            final String programArgument = decodeString(argumentStart, (short) (argumentStart | 0x396), (short) 737);
            byte classStart;
            short classSize;
            Object[] tokens;
            try {
                // Unlike the other three programs, pc is not set inside this try. It is declared
                // and zeroed after the tokens are converted.
                Object[] arguments = {programArgument};
                classStart = (byte) 62;
                short classOffset = (short) encodedTable[39];
                classSize = (short) 722;
                tokens = (Object[]) Class.forName(decodeString(classStart, classOffset, classSize))
                        .getMethod(decodeString((byte) 71, (short) 800, (short) (seed | 0x2cc)),
                        Class.forName(decodeString(classStart, (short) encodedTable[39], classSize))).invoke(programText, arguments);
            }
            catch (Throwable t) {
                final Throwable cause = t.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw t;
            }
            final int[] opcodes = new int[tokens.length];
            for (int index = 0; index < tokens.length; index++) {
                Object token = tokens[index];
                short parserOffset;
                Object parsed;
                try {
                    Object[] arguments = {token};
                    parserOffset = (short) 816;
                    Class<?> parserClass = Class.forName(decodeString(classStart, parserOffset, (short) (seed | 0x2c0)));
                    byte parseStart = (byte) 74;
                    parsed = parserClass.getMethod(decodeString(parseStart, (short) (parseStart | 0x411), (short) (seed | 0x2ca)),
                            Class.forName(decodeString(classStart, (short) encodedTable[39], classSize))).invoke(null, arguments);
                }
                catch (Throwable t) {
                    final Throwable cause = t.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw t;
                }
                int intValue;
                try {
                    intValue = (Integer) Class.forName(decodeString(classStart, parserOffset, (short) (seed | 0x2c0)))
                            .getMethod(decodeString((byte) (seed | 0x2c), (short) (seed | 0x444), (short) 730), new Class<?>[0])
                            .invoke(parsed, new Object[0]);
                }
                catch (Throwable t) {
                    final Throwable cause = t.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw t;
                }
                opcodes[index] = intValue;
            }
            // Runs the opcode program on the stack machine; errors raised at pc 68..72 are handed to it
            int pc = 0;
            while (true) {
                // The range test at the bottom uses next, so the failing opcode's own index is
                // next - 1.
                int next = pc + 1;
                Throwable error;
                // A plain switch break runs execute(9), and break appendChar calls a one-char
                // method on target. break invokeNoArgs calls a no-argument method on machine.top,
                // and break advance moves to next. break failed and break caught both carry error
                // to the range test.
                caught: {
                    failed: {
                        advance: {
                            invokeNoArgs: {
                                Object target;
                                char character;
                                appendChar: {
                                    try {
                                        switch (machine.execute(opcodes[pc])) {
                                            case -35:
                                                pc = 77;
                                                continue;
                                            case -34: {
                                                machine.execute(59);
                                                int result = machine.result;
                                                // Only result 1 goes to 56; every other value goes
                                                // to 25.
                                                if (result != 0 && result == 1) {
                                                    pc = 56;
                                                    continue;
                                                }
                                                pc = 25;
                                                continue;
                                            }
                                            case -33:
                                                pc = 72;
                                                continue;
                                            case -32: {
                                                machine.execute(59);
                                                int result = machine.result;
                                                // Only result 30 goes to 22. Result 6 and all other
                                                // values go to 66.
                                                if (result != 6 && result == 30) {
                                                    pc = 22;
                                                    continue;
                                                }
                                                pc = 66;
                                                continue;
                                            }
                                            case -31: {
                                                machine.operand = 1;
                                                machine.execute(7);
                                                machine.execute(8);
                                                // superHashCode gives the identity hash of the
                                                // DetectionState on top, bypassing the overridden
                                                // hashCode. That hash becomes the operand of
                                                // execute(20).
                                                machine.operand = ((DetectionState) machine.top).superHashCode();
                                                machine.execute(20);
                                                break advance;
                                            }
                                            case -30: {
                                                machine.execute(79);
                                                // This throw happens inside the try, so it is caught
                                                // below and goes through the range test like any
                                                // other failure. If top is null the cast still
                                                // passes, and the throw raises NullPointerException
                                                // instead.
                                                throw (Throwable) machine.top;
                                            }
                                            case -29:
                                                pc = 73;
                                                continue;
                                            case -28:
                                                pc = 75;
                                                continue;
                                            case -27: {
                                                machine.execute(32);
                                                if (machine.result == 0) {
                                                    pc = 64;
                                                    continue;
                                                }
                                                break advance;
                                            }
                                            case -26:
                                                pc = 36;
                                                continue;
                                            case -25:
                                                pc = 55;
                                                continue;
                                            case -24: {
                                                machine.execute(32);
                                                if (machine.result == 0) {
                                                    pc = 54;
                                                    continue;
                                                }
                                                break advance;
                                            }
                                            case -23: {
                                                machine.operand = 1;
                                                machine.execute(7);
                                                machine.execute(27);
                                                // Overwrites the shared static appIdentity, which
                                                // equalsProgram, lastErrorProgram and
                                                // hashCodeProgram read later.
                                                appIdentity = machine.result;
                                                break advance;
                                            }
                                            case -22: {
                                                // Pushes the static flag as the operand. Its value
                                                // depends on which program set it last.
                                                machine.operand = flag;
                                                machine.execute(20);
                                                break advance;
                                            }
                                            case -21:
                                                pc = 1;
                                                continue;
                                            case -20: {
                                                machine.execute(79);
                                                // A non-String top throws ClassCastException here.
                                                // Because the return sits inside the try, that
                                                // exception is caught below and goes through the
                                                // range test.
                                                return (String) machine.top;
                                            }
                                            case -19:
                                                break invokeNoArgs;
                                            case -18: {
                                                machine.operand = 2;
                                                machine.execute(7);
                                                machine.execute(8);
                                                // Uses operand 2 before codes 7 and 8, then reads
                                                // top as the receiver. After code 27, the int in
                                                // result is narrowed to char, which keeps its low 16
                                                // bits, so 65601 becomes 65.
                                                target = machine.top;
                                                machine.execute(27);
                                                character = (char) machine.result;
                                                break appendChar;
                                            }
                                            case -17:
                                                pc = 39;
                                                continue;
                                            case -16:
                                                // This case and the push cases that follow set
                                                // machine.pushed and leave the switch with a plain
                                                // break. Each value then goes through execute(9)
                                                // after the switch.
                                                machine.pushed = "";
                                                break;
                                            case -15:
                                                pc = 27;
                                                continue;
                                            case -14:
                                                pc = 78;
                                                continue;
                                            case -13:
                                                pc = 80;
                                                continue;
                                            case -12: {
                                                machine.execute(5);
                                                if (machine.result == 0) {
                                                    pc = 21;
                                                    continue;
                                                }
                                                break advance;
                                            }
                                            case -11: {
                                                machine.operand = 1;
                                                machine.execute(7);
                                                machine.execute(8);
                                                // lastError may be null. Whatever it holds is pushed
                                                // unchanged.
                                                machine.pushed = ((DetectionState) machine.top).lastError;
                                                break;
                                            }
                                            case -10: {
                                                machine.operand = 1;
                                                machine.execute(7);
                                                machine.execute(8);
                                                machine.pushed = ((DetectionState) machine.top).errorState;
                                                break;
                                            }
                                            case -9:
                                                // These literal pieces, together with those in -7
                                                // and -3, match the text that toString joins
                                                // directly.
                                                machine.pushed = ", errorState=";
                                                break;
                                            case -8: {
                                                machine.operand = 1;
                                                machine.execute(7);
                                                machine.execute(8);
                                                machine.pushed = ((DetectionState) machine.top).engineState;
                                                break;
                                            }
                                            case -7:
                                                machine.pushed = ", engineState=";
                                                break;
                                            case -6: {
                                                // Cases -6 and -4 read a receiver and then an
                                                // argument from the machine, and call a
                                                // one-parameter method on the receiver. They differ
                                                // only in the parameter class, decoded at offset 37
                                                // here and at table[39] in -4. That difference
                                                // changes which overload getMethod finds.
                                                machine.operand = 2;
                                                machine.execute(7);
                                                machine.execute(8);
                                                Object receiver = machine.top;
                                                machine.execute(8);
                                                Object argument = machine.top;
                                                Object returned;
                                                try {
                                                    Object[] arguments = {argument};
                                                    // The class name comes from offset table[583] with
                                                    // length 738 - 715 = 23 bytes. Cases -2, -4 and -18
                                                    // and the no-argument call use the same class.
                                                    Class<?> targetClass = Class.forName(decodeString(classStart, (short) encodedTable[583],
                                                            (short) 715));
                                                    byte methodStart = (byte) encodedTable[578];
                                                    short methodOffset = (short) encodedTable[64];
                                                    // The method name's size is methodOffset | 0x2dc.
                                                    // Both its start position and its length therefore
                                                    // derive from table[64].
                                                    returned = targetClass.getMethod(decodeString(methodStart, methodOffset, (short) (methodOffset | 0x2dc)),
                                                            Class.forName(decodeString(classStart, (short) 37, classSize)))
                                                            .invoke(receiver, arguments);
                                                }
                                                catch (Throwable e) {
                                                    // The rethrown cause is still inside the try around
                                                    // the switch, so it reaches the catch that stores it
                                                    // in error.
                                                    final Throwable cause = e.getCause();
                                                    if (cause != null) {
                                                        throw cause;
                                                    }
                                                    throw e;
                                                }
                                                machine.pushed = returned;
                                                break;
                                            }
                                            case -5: {
                                                machine.operand = 1;
                                                machine.execute(7);
                                                machine.execute(8);
                                                machine.pushed = ((DetectionState) machine.top).cloudState;
                                                break;
                                            }
                                            case -4: {
                                                machine.operand = 2;
                                                machine.execute(7);
                                                machine.execute(8);
                                                Object receiver = machine.top;
                                                machine.execute(8);
                                                Object argument = machine.top;
                                                Object returned;
                                                try {
                                                    Object[] arguments = {argument};
                                                    Class<?> targetClass = Class.forName(decodeString(classStart, (short) encodedTable[583],
                                                            (short) 715));
                                                    byte methodStart = (byte) encodedTable[578];
                                                    short methodOffset = (short) encodedTable[64];
                                                    returned = targetClass.getMethod(decodeString(methodStart, methodOffset, (short) (methodOffset | 0x2dc)),
                                                            Class.forName(decodeString(classStart, (short) encodedTable[39], classSize)))
                                                            .invoke(receiver, arguments);
                                                }
                                                catch (Throwable e) {
                                                    final Throwable cause = e.getCause();
                                                    if (cause != null) {
                                                        throw cause;
                                                    }
                                                    throw e;
                                                }
                                                machine.pushed = returned;
                                                break;
                                            }
                                            case -3:
                                                machine.pushed = "DetectionState{cloudState=";
                                                break;
                                            case -2: {
                                                Object created;
                                                try {
                                                    // Creates an instance of the shared class through
                                                    // its no-argument constructor and pushes it.
                                                    // getDeclaredConstructor also finds a non-public
                                                    // constructor, but newInstance then throws
                                                    // IllegalAccessException unless access is allowed.
                                                    created = Class.forName(decodeString(classStart, (short) encodedTable[583], (short) 715))
                                                            .getDeclaredConstructor(new Class<?>[0]).newInstance(new Object[0]);
                                                }
                                                catch (Throwable e) {
                                                    final Throwable cause = e.getCause();
                                                    if (cause != null) {
                                                        throw cause;
                                                    }
                                                    throw e;
                                                }
                                                machine.pushed = created;
                                                break;
                                            }
                                            case -1:
                                                pc = 32;
                                                continue;
                                            default:
                                                break advance;
                                        }
                                        // The shared tail for every plain switch break; each such
                                        // case has already placed its value in machine.pushed.
                                        machine.execute(9);
                                        break advance;
                                    }
                                    catch (Throwable e) {
                                        // Any failure in the switch, including a failed cast or
                                        // the throw in -30, is kept in error and taken to the
                                        // range test.
                                        error = e;
                                        break failed;
                                    }
                                }
                                Object returned;
                                try {
                                    // character is boxed to Character for invoke. getMethod finds
                                    // the overload with a primitive char parameter, and invoke
                                    // unboxes the argument back to char.
                                    Object[] arguments = {character};
                                    Class<?> targetClass = Class.forName(decodeString(classStart, (short) encodedTable[583], (short) 715));
                                    byte methodStart = (byte) encodedTable[578];
                                    short methodOffset = (short) encodedTable[64];
                                    returned = targetClass.getMethod(decodeString(methodStart, methodOffset, (short) (methodOffset | 0x2dc)), char.class)
                                            .invoke(target, arguments);
                                }
                                catch (Throwable e) {
                                    // The nested try turns the rethrown cause into the value of
                                    // error instead of letting it leave the loop.
                                    try {
                                        final Throwable cause = e.getCause();
                                        if (cause != null) {
                                            throw cause;
                                        }
                                        throw e;
                                    }
                                    catch (Throwable rethrown) {
                                        error = rethrown;
                                        break failed;
                                    }
                                }
                                try {
                                    // The called method's return value is pushed; a void method
                                    // returns null from invoke.
                                    machine.pushed = returned;
                                    machine.execute(9);
                                    break advance;
                                }
                                catch (Throwable e) {
                                    error = e;
                                    break failed;
                                }
                            }
                            Object target;
                            try {
                                // Reads the receiver from machine.top with the same operand 1 and
                                // codes 7 and 8 sequence.
                                machine.operand = 1;
                                machine.execute(7);
                                machine.execute(8);
                                target = machine.top;
                            }
                            catch (Throwable e) {
                                // A failure here leaves through caught, which lands at the same
                                // range test as failed.
                                error = e;
                                break caught;
                            }
                            Object returned;
                            try {
                                // Calls a no-argument method, named from start 72, offset table[2]
                                // and length 8, on the shared class. invoke throws
                                // IllegalArgumentException unless the receiver is an instance of
                                // that class, and the catch below stores that in error as well.
                                returned = Class.forName(decodeString(classStart, (short) encodedTable[583], (short) 715))
                                        .getMethod(decodeString((byte) 72, (short) encodedTable[2], (short) 730), new Class<?>[0])
                                        .invoke(target, new Object[0]);
                            }
                            catch (Throwable e) {
                                try {
                                    final Throwable cause = e.getCause();
                                    if (cause != null) {
                                        throw cause;
                                    }
                                    throw e;
                                }
                                catch (Throwable rethrown) {
                                    error = rethrown;
                                    break failed;
                                }
                            }
                            try {
                                machine.pushed = returned;
                                machine.execute(9);
                            }
                            catch (Throwable e) {
                                error = e;
                                break failed;
                            }
                        }
                        try {
                            // The normal path for every case that finishes at advance.
                            pc = next;
                            continue;
                        }
                        catch (Throwable e) {
                            error = e;
                        }
                    }
                }
                // next is pc + 1, so only failures at pc 67 to 71 (next 68 to 72) are handled.
                // Those go to the machine through pushed and execute(90), and dispatch resumes at
                // 65. A failure at pc 72 gives next 73 and is rethrown, which ends the method
                // through the outer catch.
                if (next < 68 || next > 72) {
                    throw error;
                }
                machine.pushed = error;
                machine.execute(90);
                pc = 65;
            }
        }
        catch (Throwable t) {
            // Rethrows the original throwable, so reflective failures such as
            // ClassNotFoundException leave this method as they are, without being declared.
            throw sneakyThrow(t);
        }
    }

    // Rethrows any throwable without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to the type variable is unchecked and erased, so it never fails at run time. T
        // is inferred as RuntimeException at each call, so callers need no throws clause. The
        // method always throws; its return type exists only so callers can write throw
        // sneakyThrow(t), which the compiler treats as ending that path.
        throw (T) thrown;
    }

    /**
     * Returns Object's identity hash even though hashCode is overridden. Case -31 of
     * toStringProgram calls it on the instance read from the machine, because Java allows a super
     * call only on this.
     */
    private int superHashCode() {
        return super.hashCode();
    }
}
