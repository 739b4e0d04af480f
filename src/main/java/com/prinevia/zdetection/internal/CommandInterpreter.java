/*
 * Routes incoming cloud commands of two kinds, general commands and zips commands, to handler
 * objects keyed by command name. The constructor fills both routing tables by registering one
 * instance of each handler class. Each handler reports its own key through forCommand(), so the
 * table depends on which register method is called and the key depends on the handler itself.
 * handleGeneralCommand and handleZipsCommand look up the list for a name, call every handler in it
 * in registration order, and log a warning when nothing is registered. The tables are separate, so
 * a handler in one table is never reached by the other table's dispatch method.
 */
package com.prinevia.zdetection.internal;

import android.content.Context;

import com.prinevia.zcloud.common.Zcloud;
import com.prinevia.zdetection.internal.commands.CommunicationChannelCommand;
import com.prinevia.zdetection.internal.commands.ErrorOccuredCommand;
import com.prinevia.zdetection.internal.commands.LoginResponseCommand;
import com.prinevia.zdetection.internal.commands.LogoutCommand;
import com.prinevia.zdetection.internal.commands.SendMessageCommandHandler;
import com.prinevia.zdetection.internal.commands.UpdateCollectionPolicyHandler;
import com.prinevia.zdetection.internal.commands.UpdateMessageListHandler;
import com.prinevia.zdetection.internal.commands.UpdateSubscriptionStatusHandler;
import com.prinevia.zdetection.internal.commands2.AdvDetectionAndDataLossPreventionCommand;
import com.prinevia.zdetection.internal.commands2.AppNotMaliciousCommand;
import com.prinevia.zdetection.internal.commands2.AppOutOfComplianceCommand;
import com.prinevia.zdetection.internal.commands2.EnableKnoxFeaturesCommand;
import com.prinevia.zdetection.internal.commands2.LockScreenCommand;
import com.prinevia.zdetection.internal.commands2.NonUpgradeableOsCommand;
import com.prinevia.zdetection.internal.commands2.SinkholeSettingsCommand;
import com.prinevia.zdetection.internal.commands2.SslStripCheckCommand;
import com.prinevia.zdetection.internal.commands2.TrmCommandHandler;
import com.prinevia.zdetection.internal.commands2.UpdateAppSettingsHandler;
import com.prinevia.zdetection.internal.commands2.UpdatePhishingPolicyHandler;
import com.prinevia.zdetection.internal.commands2.UploadMalwareCommand;
import com.prinevia.zdetection.internal.commands2.VulnerableBlueborneCommand;
import com.prinevia.zdetection.internal.commands2.VulnerableOsCommand;
import com.prinevia.zdetection.internal.commands2.WhitelistAccessPointsCommand;
import com.prinevia.zdetection.internal.commands2.ZblbResponseHandler;
import com.prinevia.zdetection.internal.handlers.GenericCommandHandler;
import com.prinevia.zdetection.internal.handlers.ZipsCommandHandler;
import com.prinevia.zips.zcloud.ZipsZcloud;
import com.prinevia.zlog.ZLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The CommandInterpreter routes generic commands and zips commands to the handlers
 * registered for each command name.
 */
public class CommandInterpreter {

    /**
     * Maps each general command name to its handlers in registration order; lists are created
     * lazily by registerGeneralCommand, so a name that was never registered has no entry at all.
     */
    private final Map<Zcloud.generic_command_names, List<GenericCommandHandler>> generalCommandHandlers = new HashMap<>();

    /**
     * Same scheme as the general table but for zips command names, filled by registerZipsCommand
     * and read only by handleZipsCommand.
     */
    private final Map<ZipsZcloud.zips_command_names, List<ZipsCommandHandler>> zipsCommandHandlers = new HashMap<>();

    // region initializeCommandFactory
    public CommandInterpreter() {
        // Within one command name, handlers run in the order they are registered here; the order
        // between different names has no effect on dispatch.
        registerGeneralCommand(new CommunicationChannelCommand());
        registerGeneralCommand(new ErrorOccuredCommand());

        registerGeneralCommand(new LoginResponseCommand());
        registerGeneralCommand(new LogoutCommand());

        registerGeneralCommand(new SendMessageCommandHandler());
        registerGeneralCommand(new UpdateCollectionPolicyHandler());
        // UpdateAppSettingsHandler goes through registerZipsCommand, so it is reachable only
        // through handleZipsCommand even though it sits among the general registrations.
        registerZipsCommand(  new UpdateAppSettingsHandler());
        registerGeneralCommand(new UpdateMessageListHandler());
        registerGeneralCommand(new UpdateSubscriptionStatusHandler());

        registerZipsCommand(new UpdatePhishingPolicyHandler());
        registerZipsCommand(new SslStripCheckCommand());
        registerZipsCommand(new LockScreenCommand());


        registerZipsCommand(  new TrmCommandHandler());
        registerZipsCommand(  new ZblbResponseHandler());
        registerZipsCommand(  new UploadMalwareCommand());
        registerZipsCommand(  new AppNotMaliciousCommand());

        registerZipsCommand( new VulnerableOsCommand());
        registerZipsCommand( new NonUpgradeableOsCommand());
        registerZipsCommand(new VulnerableBlueborneCommand());
        registerZipsCommand(new SinkholeSettingsCommand());
        registerZipsCommand(new EnableKnoxFeaturesCommand());
        registerZipsCommand(new AppOutOfComplianceCommand());
        registerZipsCommand(new WhitelistAccessPointsCommand());
        registerZipsCommand(new AdvDetectionAndDataLossPreventionCommand());
    }
    // endregion

    private static void logCommand(String message) {
        ZLog.i("ZDetectionCommandInterpreter: " + message);
    }

    public void handleGeneralCommand(Context context, Zcloud.generic_command_names commandName, Zcloud.zGeneralCommand data)  throws Exception {


        // The lookup is by enum key, so only names some handler returned from forCommand() can
        // match.
        List<GenericCommandHandler> commandHandlerList = generalCommandHandlers.get(commandName);

        // A missing entry and an empty list are both treated as unknown: the command is logged as
        // a warning and dropped without throwing.
        if (commandHandlerList == null || commandHandlerList.isEmpty()) {
            ZLog.w("Unknown command from zips native", "command", commandName);
            return;
        }

        logCommand("handleGeneralCommand: " +commandName);

        for (GenericCommandHandler commandHandler : commandHandlerList) {
            // General handlers receive null as the third argument, unlike zips handlers, which get
            // the raw command string; an exception from any handler leaves this method at once and
            // skips the handlers after it in the list.
            commandHandler.handle(context, data, null);
        }


    }


    public void handleZipsCommand(Context context, ZipsZcloud.zips_command_names commandName, ZipsZcloud.zIPSCommand data , String commandAsString) throws Exception {


        // Command names not registered in the zips table end up in the unknown branch below, even
        // if they also appear in the general table.
        List<ZipsCommandHandler> zipsCommandHandlerList = zipsCommandHandlers.get(commandName);

        if (zipsCommandHandlerList == null || zipsCommandHandlerList.isEmpty()) {
            ZLog.w("Unknown command from zips native", "command", commandName);
            return;
        }

        logCommand("handleZipsCommand: " +commandName);

        for (ZipsCommandHandler commandHandler : zipsCommandHandlerList) {
            // commandAsString is passed unchanged to every handler in the list, and a thrown
            // exception stops the remaining handlers.
            commandHandler.handle(context, data,commandAsString);
        }

    }

    /**
     * Registers the GENERAL commands handlers.
     */
    // region registerGeneralCommand(GenericCommandHandler handler)
    protected void registerGeneralCommand(GenericCommandHandler handler) {

        // The handler chooses its own key through forCommand(); the first handler for a name
        // creates the list and later ones append to it, so registering a second handler for the
        // same name adds to the list rather than replacing.
        List<GenericCommandHandler> handlers = generalCommandHandlers.get(handler.forCommand());

        if (handlers == null) {
            handlers = new ArrayList<>();
            generalCommandHandlers.put(handler.forCommand(), handlers);
        }

        handlers.add(handler);
    }
    // endregion


    /**
     * Registers the ZIPS COMMANDS commands handlers.
     */
    protected void registerZipsCommand(ZipsCommandHandler handler) {

        // Same append-or-create logic as registerGeneralCommand, keyed by the zips command name
        // from forCommand().
        List<ZipsCommandHandler> handlers = zipsCommandHandlers.get(handler.forCommand());

        if (handlers == null) {
            handlers = new ArrayList<>();
            zipsCommandHandlers.put(handler.forCommand(), handlers);
        }

        handlers.add(handler);
    }


}
