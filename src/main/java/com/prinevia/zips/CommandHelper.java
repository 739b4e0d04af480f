/*
 * Wraps one parsed protobuf zCommand and hands out its header fields and sub-commands. The
 * constructor is private, so getCommandHelper is the only way to build an instance. Each getter
 * reads from the wrapped command and also advances two static counters, pendingState and
 * stateCounter, that all instances share. The counters are kept in 0..127 by "% 128", and the
 * parity of each step decides which branch runs. The path a call takes therefore depends on every
 * earlier call on any instance.
 */
package com.prinevia.zips;

import com.prinevia.protobuf.InvalidProtocolBufferException;
import com.prinevia.zcloud.common.Zcloud.command_type;
import com.prinevia.zcloud.common.Zcloud.generic_command_names;
import com.prinevia.zcloud.common.Zcloud.zCommand;
import com.prinevia.zcloud.common.Zcloud.zGeneralCommand;
import com.prinevia.zips.zcloud.ZipsZcloud;

public class CommandHelper {

    // Parity counters; some branches below fault on purpose.
    private static int pendingState = 0;
    private static int stateCounter = 1;
    /**
     * Set once by the constructor and never reassigned in this class.
     */
    private zCommand zCloudCommand;

    private CommandHelper(zCommand cmd) {
        this.zCloudCommand = cmd;
    }

    /**
     * If data is not a valid zCommand, parseFrom throws InvalidProtocolBufferException and no
     * counter changes. From the initial pendingState of 0, step is 113, so stateCounter becomes
     * 113.
     */
    public static CommandHelper getCommandHelper(byte[] data) throws InvalidProtocolBufferException {
        zCommand cmd = zCommand.parseFrom(data);
        CommandHelper helper = new CommandHelper(cmd);
        int step = pendingState + 113;
        stateCounter = step % 128;
        int parity = step % 2;
        return helper;
    }

    public String getCommandId() {
        String commandId;
        int state = pendingState;
        int step = (state & 45) + (state | 45);
        stateCounter = step % 128;
        if ((step % 2 == 0 ? '_' : ']') != '_') {
            return this.zCloudCommand.getHeader().getCommandId();
        }
        commandId = this.zCloudCommand.getHeader().getCommandId();
        int trap = 6 / 0;
        return commandId;
    }

    public command_type getCommandType() {
        int state = pendingState;
        // The expression equals state + 123. From 0 the step is 123; the next step is then 123 +
        // 23 = 146, which leaves pendingState at 146 % 128 = 18.
        int step = ((state | 123) << 1) - (state ^ 123);
        stateCounter = step % 128;
        int parity = step % 2;
        command_type type = this.zCloudCommand.getHeader().getType();
        int nextState = stateCounter;
        int nextStep = (nextState & 23) + (nextState | 23);
        pendingState = nextStep % 128;
        int nextParity = nextStep % 2;
        return type;
    }

    public zGeneralCommand getGeneralCmd() {
        // step = pendingState + 55. An even step takes the branch that reads a null array's
        // length. From 0 the step is 55, so the plain branch runs.
        int step = pendingState + 56 - 1;
        stateCounter = step % 128;
        zGeneralCommand generalCmd;
        if ((step % 2 == 0 ? 0 : 1) != 1) {
            generalCmd = this.zCloudCommand.getGeneralCmd();
            int length = ((Object[]) null).length;
        } else {
            generalCmd = this.zCloudCommand.getGeneralCmd();
        }
        int nextState = stateCounter;
        int nextStep = (nextState & 69) + (nextState | 69);
        pendingState = nextStep % 128;
        if ((nextStep % 2 != 0 ? 0 : 1) != 1) {
            int trap = 48 / 0;
        }
        return generalCmd;
    }

    public generic_command_names getGenericType() {
        int state = stateCounter;
        // This equals state + 11. From the initial stateCounter of 1 it gives 12; parity 0 maps to
        // 1, so the plain else branch runs.
        int step = (state ^ 11) + ((state & 11) << 1);
        pendingState = step % 128;
        int parity = step % 2;
        generic_command_names genericType;
        if ((parity != 0 ? 0 : 1) != 1) {
            genericType = this.zCloudCommand.getHeader().getGenericType();
            int trap = 24 / 0;
        } else {
            genericType = this.zCloudCommand.getHeader().getGenericType();
        }
        int nextStep = stateCounter + 105;
        pendingState = nextStep % 128;
        // An even nextStep returns here; an odd one reaches the call through a null reference
        // below. From stateCounter 1, nextStep is 106.
        if ((nextStep % 2 != 0 ? 1 : 0) != 1) {
            return genericType;
        }
        ((CommandHelper) null).superHashCode();
        return genericType;
    }

    public ZipsZcloud.zIPSCommand getZipsCmd() {
        int state = pendingState;
        // This equals state + 71. An odd step (71 from 0) takes the plain branch; an even step
        // takes the null-array branch.
        int step = ((state | 71) << 1) - (state ^ 71);
        stateCounter = step % 128;
        ZipsZcloud.zIPSCommand zipsCmd;
        if ((step % 2 == 0 ? 44 : 49) != 44) {
            zipsCmd = this.zCloudCommand.getZipsCmd();
        } else {
            zipsCmd = this.zCloudCommand.getZipsCmd();
            int length = ((Object[]) null).length;
        }
        return zipsCmd;
    }

    public ZipsZcloud.zips_command_names getZipsCommand() {
        // step = stateCounter + 19. An even step (20 from 1) maps to 94 and takes the plain
        // branch.
        int step = stateCounter + 20 - 1;
        pendingState = step % 128;
        ZipsZcloud.zips_command_names zipsCommand;
        if ((step % 2 != 0 ? 54 : 94) != 54) {
            zipsCommand = this.zCloudCommand.getHeader().getZipsCommand();
        } else {
            zipsCommand = this.zCloudCommand.getHeader().getZipsCommand();
            int length = ((Object[]) null).length;
        }
        return zipsCommand;
    }

    /**
     * Returns Object's identity-based hashCode, bypassing any override.
     */
    private int superHashCode() {
        return super.hashCode();
    }
}
