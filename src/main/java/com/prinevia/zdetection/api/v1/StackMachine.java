/*
 * Runs a small stack machine one opcode per call: execute switches on the opcode and works on an
 * int stack and an object stack that share a single top index. Inputs arrive through the
 * constructor arguments and the public operand and pushed fields. Results leave through result and
 * top. Opcode 7 marks a frame that opcodes 8 and 27 then read from. All stack state carries over
 * between calls, so the caller's opcode sequence must keep depths consistent.
 */
package com.prinevia.zdetection.api.v1;

/**
 * Small stack interpreter: each call to {@link #execute(int)} runs one opcode.
 * Slots 6 and 7 of the object stack hold the constructor arguments, slot 8 is a
 * scratch object slot, and slot 7 of the int stack is used as a scratch register.
 */
public class StackMachine {

	/**
	 * Read by opcode 7 as the number of entries to drop, and pushed as an int by opcode 20.
	 */
	public int operand;
	/**
	 * Set by the test opcodes (2, 5, 10, 29, 32) to 0 or 1, and by 14, 27 and 59 to an int from
	 * the stack.
	 */
	public int result;
	public long longValue;
	public float floatValue;
	public double doubleValue;
	/**
	 * Written by opcode 8 with the frame entry it consumes, and by 79 with the current top object.
	 */
	public Object top;
	public long budget;
	
	public double doubleResult;
	public float scaleFactor;

	/**
	 * Pushed as an object by opcode 9, and left as the only entry after opcode 90 resets the
	 * stack.
	 */
	public Object pushed;
	
	/**
	 * The same index names an int in intStack and an object in objectStack, so popping an int slot
	 * sometimes also nulls the object slot at that index. Pushes at depth 6 or more land in the
	 * argument and scratch slots described above.
	 */
	private final int[] intStack = new int[9];
    private final long[] longStack = new long[9];
    private final float[] floatStack = new float[9];
    private final double[] doubleStack = new double[9];
    private final Object[] objectStack = new Object[9];
    
    /**
     * Index of the next free slot in every stack. It is never bounds-checked, so underflow or a
     * depth past 9 throws ArrayIndexOutOfBoundsException.
     */
    private int stackTop;
    /**
     * Starts at -1, so opcode 7 must run before 8 or 27, which index the arrays with it.
     */
    private int framePointer;
    
	public StackMachine(Object a, Object b) 
	{	
		objectStack[6] = a;
		objectStack[7] = b;
		stackTop = 0;
		framePointer = -1;
	}
	
	/**
	 * Slot 7 stays null here, so opcodes 1 and 4 push null for the second argument.
	 */
	public StackMachine(Object a) 
	{	
		objectStack[6] = a;
		stackTop = 0;
		framePointer = -1;
	}
	
	/**
	 * Returns 0 after a handled opcode and the opcode itself when it is unknown. Opcode 0 is
	 * unknown, but it also returns 0.
	 */
	public int execute(int ip) {
		switch (ip) {
		case 1:
			objectStack[stackTop++] = objectStack[6];
			objectStack[stackTop++] = objectStack[7];
			break;

		case 2:
			stackTop -= 2;
			Object firstRef = objectStack[stackTop];
			objectStack[stackTop] = null;
			Object secondRef = objectStack[stackTop + 1];
			objectStack[stackTop + 1] = null;
			// Identity test: 1 only when both popped references are the same object. Opcode 10
			// gives the inverse.
			result = firstRef != secondRef ? 0 : 1;
			break;

		case 3:
			intStack[stackTop++] = 1;
			break;

		case 4:
			objectStack[stackTop++] = objectStack[7];
			break;

		case 5:
			stackTop -= 1;
			Object popped = objectStack[stackTop];
			objectStack[stackTop] = null;
			result = popped == null ? 0 : 1;
			break;

		case 6:
			objectStack[stackTop++] = objectStack[6];
			break;

		case 7:
			// Drops operand entries and marks the new top as the frame base. For example, with
			// stackTop 5 and operand 2, both become 3.
			stackTop -= operand;
			framePointer = stackTop;
			break;

		case 8:
			// Consumes one object from the frame, nulling its slot and advancing the pointer so
			// the next call reads the following entry.
			Object argument = objectStack[framePointer];
			// Nulls every live object slot and restarts the stack with only pushed. Int
			// entries are not cleared but fall outside the stack.
			objectStack[framePointer] = null;
			framePointer++;

			this.top = argument;
			break;

		case 9:
			objectStack[stackTop++] = pushed;
			break;

		case 10:
			stackTop -= 2;
			Object leftRef = objectStack[stackTop];
			objectStack[stackTop] = null;
			Object rightRef = objectStack[stackTop + 1];
			objectStack[stackTop + 1] = null;
			result = leftRef == rightRef ? 0 : 1;
			break;

		case 11:
			intStack[stackTop++] = 0;
			break;

		case 12:
			stackTop -= 1;
			objectStack[8] = objectStack[stackTop];
			objectStack[stackTop] = null;
			break;

		case 13:
			objectStack[stackTop++] = objectStack[8];
			break;

		case 14:
			result = intStack[stackTop - 1];
			break;

		case 15:
			intStack[stackTop++] = 2;
			break;

		case 16:
			intStack[stackTop++] = 2;
			// Replaces the top with top % 2. Java's % keeps the dividend's sign: 7 gives 1, -7
			// gives -1.
			intStack[stackTop - 2] = (intStack[stackTop - 2] % intStack[stackTop - 1]);
			stackTop -= 1;
			break;

		case 17:
			objectStack[--stackTop] = null;
			break;

		case 18:
			break;

		case 19:
			intStack[stackTop++] = 2;
			intStack[stackTop++] = 2;
			// The pushed 2 % 2 is always 0, so the net effect is pushing one 0.
			intStack[stackTop - 2] = (intStack[stackTop - 2] % intStack[stackTop - 1]);
			stackTop -= 1;
			break;

		case 20:
			intStack[stackTop++] = operand;
			break;

		case 21:
			intStack[stackTop++] = 85;
			intStack[stackTop - 1] = -intStack[stackTop - 1];
			// Leaves two copies of -85 on the stack. Opcode 51 does the same with -29, and 42 with
			// 101, which is not negated.
			intStack[stackTop] = intStack[stackTop - 1];
			stackTop += 1;
			break;

		case 22:
			intStack[stackTop - 1] = -intStack[stackTop - 1];
			break;

		case 23:
			intStack[stackTop++] = -1;
			break;

		case 24:
			// XORs the top two entries, then swaps the result with the entry beneath. For example,
			// [1, 5, 6] becomes [3, 1].
			intStack[stackTop - 2] ^= intStack[stackTop - 1];
			stackTop -= 1;
			intStack[stackTop - 1] ^= intStack[stackTop - 2];
			intStack[stackTop - 2] ^= intStack[stackTop - 1];
			intStack[stackTop - 1] ^= intStack[stackTop - 2];
			break;

		case 25:
			stackTop -= 1;
			objectStack[stackTop] = null;
			stackTop -= 1;
			// Discards the top slot with its object, then subtracts: [a, b, obj] becomes [a - b].
			intStack[stackTop - 1] = (intStack[stackTop - 1] - intStack[stackTop]);
			break;

		case 26:
			// [a, b] becomes [a - b, a - b, 128], ready for a following % 128.
			intStack[stackTop - 2] -= intStack[stackTop - 1];
			stackTop -= 1;
			intStack[stackTop] = intStack[stackTop - 1];
			stackTop += 1;
			intStack[stackTop] = 128;
			stackTop += 1;
			break;

		case 27:
			// Reads one int from the frame marked by opcode 7 and advances past it.
			result = intStack[framePointer];
			framePointer++;
			break;

		case 28:
			intStack[stackTop - 2] = (intStack[stackTop - 2] % intStack[stackTop - 1]);
			stackTop -= 1;
			break;

		case 29:
			stackTop -= 1;
			result = intStack[stackTop] != 0 ? 0 : 1;
			break;

		case 30:
			intStack[stackTop++] = 5;
			intStack[stackTop - 2] = (intStack[stackTop - 2] + intStack[stackTop - 1]);
			stackTop -= 1;
			break;

		case 31:
			// Java evaluates the left index, including its increment, before the right side, so
			// stackTop - 2 here reads the old top. This line duplicates the top; the same holds
			// for 44 and the other self-referencing pushes.
			intStack[stackTop++] = intStack[stackTop - 2];
			intStack[stackTop++] = 128;
			break;

		case 32:
			stackTop -= 1;
			result = intStack[stackTop] == 0 ? 0 : 1;
			break;

		case 33:
			intStack[stackTop++] = 83;
			break;

		case 34:
			intStack[stackTop - 2] = (intStack[stackTop - 2] + intStack[stackTop - 1]);
			stackTop -= 1;
			break;

		case 35:
			// [a] becomes [a, a % 128]. For example, 300 gives 44, and -5 stays -5.
			intStack[stackTop++] = intStack[stackTop - 2];
			intStack[stackTop++] = 128;
			intStack[stackTop - 2] = (intStack[stackTop - 2] % intStack[stackTop - 1]);
			stackTop -= 1;
			break;

		case 36:
			intStack[stackTop++] = 109;
			break;

		case 37:
			// Because of the index-first evaluation, these two pushes copy the top pair: [a, b]
			// becomes [a, b, a, b]. The next lines leave [a, b, a | b, 1].
			intStack[stackTop++] = intStack[stackTop - 3];
			intStack[stackTop++] = intStack[stackTop - 3];
			intStack[stackTop - 2] |= intStack[stackTop - 1];
			stackTop -= 1;
			intStack[stackTop++] = 1;
			break;

		case 38:
			// Shifts, then moves the result under the two entries below: [x, y, a, n] becomes [a
			// << n, x, y].
			intStack[stackTop - 2] = (intStack[stackTop - 2] << intStack[stackTop - 1]);
			stackTop -= 1;
			intStack[stackTop++] = intStack[stackTop - 2];
			intStack[stackTop - 2] = intStack[stackTop - 3];
			intStack[stackTop - 3] = intStack[stackTop - 4];
			intStack[stackTop - 4] = intStack[stackTop - 1];
			objectStack[--stackTop] = null;
			break;

		case 39:
			intStack[stackTop - 2] = (intStack[stackTop - 2] ^ intStack[stackTop - 1]);
			stackTop -= 1;
			break;

		case 40:
			intStack[stackTop - 2] = (intStack[stackTop - 2] - intStack[stackTop - 1]);
			stackTop -= 1;
			intStack[stackTop++] = intStack[stackTop - 2];
			break;

		case 41:
			intStack[stackTop++] = 128;
			intStack[stackTop - 2] = (intStack[stackTop - 2] % intStack[stackTop - 1]);
			stackTop -= 1;
			break;

		case 42:
			intStack[stackTop++] = 101;
			intStack[stackTop] = intStack[stackTop - 1];
			stackTop += 1;
			break;

		case 43:
			stackTop -= 1;
			intStack[stackTop - 1] -= intStack[stackTop];
			intStack[stackTop] = 1;
			stackTop += 1;
			// Computes second minus top minus one. For example, [9, 3] gives 5.
			intStack[stackTop - 2] -= intStack[stackTop - 1];
			stackTop -= 1;
			break;

		case 44:
			intStack[stackTop++] = intStack[stackTop - 2];
			break;

		case 45:
			intStack[stackTop++] = 85;
			break;

		case 46:
			intStack[stackTop - 1] = -intStack[stackTop - 1];
			intStack[stackTop++] = intStack[stackTop - 3];
			intStack[stackTop++] = intStack[stackTop - 3];
			intStack[stackTop - 1] = -intStack[stackTop - 1];
			break;

		case 47:
			stackTop -= 1;
			intStack[stackTop - 1] |= intStack[stackTop];
			intStack[stackTop++] = 1;
			stackTop -= 1;
			// The 1 just written sits at stackTop after the pop, so this shifts by 1. For example,
			// [4, 1] gives (4 | 1) << 1 = 10.
			intStack[stackTop - 1] = (intStack[stackTop - 1] << intStack[stackTop]);
			break;

		case 48:
			// Duplicates the top and buries the copy three deep: [s3, s2, t] becomes [t, s3, s2,
			// t]. The rest pops and negates, giving [t, s3, -s2].
			intStack[stackTop++] = intStack[stackTop - 2];
			intStack[stackTop - 2] = intStack[stackTop - 3];
			intStack[stackTop - 3] = intStack[stackTop - 4];
			intStack[stackTop - 4] = intStack[stackTop - 1];
			stackTop -= 1;
			objectStack[stackTop] = null;
			intStack[stackTop - 1] = -intStack[stackTop - 1];
			break;

		case 49:
			// [a, b, c] becomes [a - (b ^ c)]. For example, 10, 6 and 3 give 10 - 5 = 5.
			intStack[stackTop - 2] = (intStack[stackTop - 2] ^ intStack[stackTop - 1]);
			stackTop -= 1;
			intStack[stackTop - 2] -= intStack[stackTop - 1];
			stackTop -= 1;
			break;

		case 50:
			intStack[stackTop++] = 128;
			break;

		case 51:
			intStack[stackTop++] = 29;
			intStack[stackTop - 1] = -intStack[stackTop - 1];
			intStack[stackTop] = intStack[stackTop - 1];
			stackTop += 1;
			break;

		case 52:
			intStack[stackTop++] = -1;
			// XOR with -1 is bitwise NOT, and the result is then swapped with the entry beneath.
			// For example, [c, 5] becomes [-6, c].
			intStack[stackTop - 2] ^= intStack[stackTop - 1];
			stackTop -= 1;
			intStack[stackTop - 1] ^= intStack[stackTop - 2];
			intStack[stackTop - 2] ^= intStack[stackTop - 1];
			intStack[stackTop - 1] ^= intStack[stackTop - 2];
			break;

		case 53:
			stackTop -= 1;
			objectStack[stackTop] = null;
			stackTop -= 1;
			intStack[stackTop - 1] = (intStack[stackTop - 1] - intStack[stackTop]);
			intStack[stackTop] = 1;
			stackTop += 1;
			break;

		case 54:
			intStack[stackTop - 2] = (intStack[stackTop - 2] - intStack[stackTop - 1]);
			stackTop -= 1;
			break;

		case 55:
			intStack[stackTop++] = 4;
			break;

		case 56:
			intStack[stackTop++] = 69;
			break;

		case 57:
			intStack[stackTop - 1] = -intStack[stackTop - 1];
			intStack[stackTop++] = intStack[stackTop - 2];
			intStack[stackTop - 1] = -intStack[stackTop - 1];
			break;

		case 58:
			// Swaps the XOR result below its neighbour, then drops that neighbour and nulls its
			// object slot: [c, a, b] becomes [a ^ b].
			intStack[stackTop - 2] ^= intStack[stackTop - 1];
			stackTop -= 1;
			intStack[stackTop - 1] ^= intStack[stackTop - 2];
			intStack[stackTop - 2] ^= intStack[stackTop - 1];
			intStack[stackTop - 1] ^= intStack[stackTop - 2];
			stackTop -= 1;
			objectStack[stackTop] = null;
			break;

		case 59:
			stackTop -= 1;
			result = intStack[stackTop];
			break;

		case 60:
			intStack[stackTop++] = 52;
			break;

		case 61:
			stackTop -= 1;
			// The register keeps the popped value so 31 can be placed beneath it: [t] becomes [31,
			// t]. Opcodes 72 and 74 do the same with 115 and 57.
			intStack[7] = intStack[stackTop];
			intStack[stackTop++] = 31;
			intStack[stackTop++] = intStack[7];
			break;

		case 62:
			intStack[stackTop - 2] = (intStack[stackTop - 2] * intStack[stackTop - 1]);
			stackTop -= 1;
			// Multiplies two ints, then pushes the first constructor argument into the freed index
			// of the object stack.
			objectStack[stackTop++] = objectStack[6];
			break;

		case 63:
			intStack[7] = intStack[--stackTop];
			break;

		case 64:
			intStack[stackTop++] = 31;
			intStack[stackTop++] = intStack[7];
			break;

		case 65:
			intStack[stackTop - 2] = (intStack[stackTop - 2] * intStack[stackTop - 1]);
			stackTop -= 1;
			break;

		case 66:
			stackTop -= 1;
			intStack[7] = intStack[stackTop];
			// Leaves the stack unchanged, but copies its top into the int register.
			intStack[stackTop++] = intStack[7];
			break;

		case 67:
			intStack[stackTop++] = 33;
			intStack[stackTop - 1] = -intStack[stackTop - 1];
			break;

		case 68:
			// [a, b] becomes [a, b, a, -b]. Opcode 94 is the same copy without the negation.
			intStack[stackTop++] = intStack[stackTop - 3];
			intStack[stackTop++] = intStack[stackTop - 3];
			intStack[stackTop - 1] = -intStack[stackTop - 1];
			break;

		case 69:
			// XOR, then the same bury-three-deep copy as opcode 81: [s3, s2, a, b] becomes [a ^ b,
			// s3, s2, a ^ b].
			intStack[stackTop - 2] = (intStack[stackTop - 2] ^ intStack[stackTop - 1]);
			stackTop -= 1;
			intStack[stackTop++] = intStack[stackTop - 2];
			intStack[stackTop - 2] = intStack[stackTop - 3];
			intStack[stackTop - 3] = intStack[stackTop - 4];
			intStack[stackTop - 4] = intStack[stackTop - 1];
			break;

		case 70:
			intStack[stackTop - 1] = -intStack[stackTop - 1];
			stackTop -= 1;
			// [a, b] becomes [a & -b]. For example, 6 and 4 give 4.
			intStack[stackTop - 1] &= intStack[stackTop];
			break;

		case 71:
			// [a, b, n] becomes a + (b << n), duplicated. For example, 1, 3 and 2 give two copies
			// of 13.
			intStack[stackTop - 2] = (intStack[stackTop - 2] << intStack[stackTop - 1]);
			stackTop -= 1;
			intStack[stackTop - 2] += intStack[stackTop - 1];
			stackTop -= 1;
			intStack[stackTop++] = intStack[stackTop - 2];
			break;

		case 72:
			stackTop -= 1;
			intStack[7] = intStack[stackTop];
			intStack[stackTop++] = 115;
			intStack[stackTop++] = intStack[7];
			break;

		case 73:
			intStack[stackTop - 2] = (intStack[stackTop - 2] << intStack[stackTop - 1]);
			stackTop -= 1;
			break;

		case 74:
			stackTop -= 1;
			intStack[7] = intStack[stackTop];
			intStack[stackTop++] = 57;
			intStack[stackTop++] = intStack[7];
			break;

		case 75:
			intStack[stackTop - 2] = (intStack[stackTop - 2] >> intStack[stackTop - 1]);
			stackTop -= 1;
			stackTop -= 1;
			// The arithmetic shift keeps the sign bit. The pop and push leave the result on top
			// and in the register.
			intStack[7] = intStack[stackTop];
			intStack[stackTop++] = intStack[7];
			break;

		case 76:
			intStack[stackTop++] = 20;
			break;

		case 77:
			intStack[stackTop++] = 86;
			break;

		case 78:
			intStack[stackTop++] = 125;
			break;

		case 79:
			// Copies the top object out and nulls its slot without lowering stackTop.
			top = objectStack[stackTop - 1];
			objectStack[stackTop - 1] = null;
			break;

		case 80:
			intStack[stackTop++] = 101;
			intStack[stackTop - 1] = -intStack[stackTop - 1];
			intStack[stackTop++] = intStack[stackTop - 3];
			intStack[stackTop++] = intStack[stackTop - 3];
			break;

		case 81:
			// Duplicates the top and rotates it under the next two entries: [s3, s2, t] becomes
			// [t, s3, s2, t].
			intStack[stackTop++] = intStack[stackTop - 2];
			intStack[stackTop - 2] = intStack[stackTop - 3];
			intStack[stackTop - 3] = intStack[stackTop - 4];
			intStack[stackTop - 4] = intStack[stackTop - 1];
			break;

		case 82:
			stackTop -= 1;
			objectStack[stackTop] = null;
			// Drops the top slot with its object, then negates the int below it.
			intStack[stackTop - 1] = -intStack[stackTop - 1];
			break;

		case 83:
			intStack[stackTop - 2] = (intStack[stackTop - 2] & intStack[stackTop - 1]);
			stackTop -= 1;
			break;

		case 84:
			intStack[stackTop++] = 1;
			intStack[stackTop - 2] = (intStack[stackTop - 2] << intStack[stackTop - 1]);
			stackTop -= 1;
			break;

		case 85:
			intStack[stackTop - 2] = (intStack[stackTop - 2] + intStack[stackTop - 1]);
			stackTop -= 1;
			intStack[stackTop++] = intStack[stackTop - 2];
			intStack[stackTop++] = 128;
			break;

		case 86:
			intStack[stackTop++] = 99;
			intStack[stackTop - 2] = (intStack[stackTop - 2] + intStack[stackTop - 1]);
			stackTop -= 1;
			// [a] becomes [a + 99, a + 99].
			intStack[stackTop++] = intStack[stackTop - 2];
			break;

		case 87:
			objectStack[stackTop++] = null;
			break;

		case 88:
			intStack[stackTop++] = 30;
			break;

		case 89:
			intStack[stackTop++] = 6;
			break;

		case 90:
			// Nulls only the object slots below stackTop, so the argument slots survive unless the
			// stack had reached them. Int entries are left in place.
			for (int i = stackTop - 1; i >= 0; i--) {
				objectStack[i] = null;
			}
			stackTop = 0;
			objectStack[stackTop++] = pushed;
			break;

		case 91:
			intStack[stackTop - 2] = (intStack[stackTop - 2] % intStack[stackTop - 1]);
			stackTop -= 1;
			objectStack[--stackTop] = null;
			break;

		case 92:
			intStack[stackTop++] = 37;
			intStack[stackTop - 2] = (intStack[stackTop - 2] + intStack[stackTop - 1]);
			stackTop -= 1;
			break;

		case 93:
			intStack[stackTop++] = 57;
			break;

		case 94:
			intStack[stackTop++] = intStack[stackTop - 3];
			// Both pushes read the element two below the new top, copying the pair in order.
			intStack[stackTop++] = intStack[stackTop - 3];
			break;

		case 95:
			intStack[stackTop - 2] = (intStack[stackTop - 2] & intStack[stackTop - 1]);
			stackTop -= 1;
			intStack[stackTop++] = intStack[stackTop - 2];
			intStack[stackTop - 2] = intStack[stackTop - 3];
			intStack[stackTop - 3] = intStack[stackTop - 4];
			intStack[stackTop - 4] = intStack[stackTop - 1];
			break;

		case 96:
			stackTop -= 1;
			objectStack[stackTop] = null;
			stackTop -= 1;
			// [a, b, c, obj] becomes [a + (b | c)]. For example, 10, 4 and 1 give 15.
			intStack[stackTop - 1] |= intStack[stackTop];
			stackTop -= 1;
			intStack[stackTop - 1] += intStack[stackTop];
			break;

		default:
			// Unknown opcodes change no state, so the caller can spot them by the nonzero return.
			return ip;
		}

		return 0;
	}


}
