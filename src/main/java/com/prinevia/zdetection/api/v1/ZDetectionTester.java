/*
 * Injects simulated threat detections into the Zcloud event path and removes simulated threats
 * from the local threat database. The single-type path builds an event from the threat type alone
 * with IpsEventBuilder.buildSimulatedEvent. The network-threat methods build an event with
 * IpsEventBuilder.create, fill in attacker IP and MAC and gateway MAC and IP from a
 * ZSimulatedAttack, and call buildNetworkEvent. Every test method hands its event to
 * Zcloud.notifyZipsEvent as EVENT_THREAT_DETECTED. removeAllSimulatedThreats walks
 * ThreatUtil.getAllThreats and deletes each threat marked simulated through Cupboard. Two static
 * counters, shared by every instance, are advanced on each call, and their parity picks between
 * arms that make the same calls.
 */
package com.prinevia.zdetection.api.v1;

import android.content.Context;

import com.prinevia.zdetection.IpsEventBuilder;
import com.prinevia.zdetection.database.DatabaseHelper;
import com.prinevia.zdetection.db.model.Threat;
import com.prinevia.zdetection.threats.ThreatUtil;
import com.prinevia.zips.Zcloud;
import com.prinevia.zips.zcloud.ZipsZcloud;
import com.prinevia.zlog.ZLog;

import java.util.Iterator;

import nl.qbusict.cupboard.CupboardFactory;

public class ZDetectionTester
{
	// Counters stirred on every call; their parity selects between equivalent branches,
	// some of which throw on purpose.
	private static int opCounter;
	private static final String TAG = "ZDetectionTester";
	/**
	 * scrambleCounter starts at 1 and opCounter at the int default 0. Every later store is a sum
	 * of a nonnegative counter and a positive constant taken % 128, so both stay in 0..127.
	 */
	private static int scrambleCounter = 1;

	private static void info(final String fmt, final Object... args)
	{
		ZLog.i(TAG + ": " + fmt, args);
		int state = scrambleCounter;
		int mixed = (state ^ 0x0B) + ((state & 0x0B) << 1);
		opCounter = mixed % 128;
		int parity = mixed % 2;
	}

	/**
	 * Sends a detection whose event is built from type.getValue() alone, with no attacker or
	 * gateway addresses.
	 */
	private void testThreat(final ThreatType type)
	{
		int state = opCounter;
		// (a ^ b) + ((a & b) << 1) is plain addition: xor is the carry-free sum and the shifted
		// AND adds the carries. For opCounter 12 this gives 51 + 24 = 75 = 12 + 63, so
		// scrambleCounter becomes 75.
		int mixed = (state ^ 0x3F) + ((state & 0x3F) << 1);
		scrambleCounter = mixed % 128;
		int branch = mixed % 2 == 0 ? 80 : 1;
		// The event is built once before the branch, so both arms send the same object.
		final ZipsZcloud.zIPSEvent event = IpsEventBuilder.buildSimulatedEvent(type.getValue());
		if (branch != 1)
		{
			Zcloud.notifyZipsEvent(ZipsZcloud.zips_event_names.EVENT_THREAT_DETECTED, event);
			try
			{
				int length = ((Object[]) null).length;
			}
			catch (Throwable e)
			{
				throw e;
			}
		}
		else
		{
			Zcloud.notifyZipsEvent(ZipsZcloud.zips_event_names.EVENT_THREAT_DETECTED, event);
		}
		int endState = scrambleCounter;
		// (a & b) + (a | b) is also a + b, here endState + 111.
		int endMixed = (endState & 0x6F) + (endState | 0x6F);
		opCounter = endMixed % 128;
		if ((endMixed % 2 != 0 ? 13 : 23) != 13)
		{
			return;
		}
		try
		{
			int quotient = 64 / 0;
			return;
		}
		catch (Throwable e)
		{
			throw e;
		}
	}

	/**
	 * Returns true after the whole list has been walked. Failures from the database or Cupboard
	 * propagate to the caller.
	 */
	public boolean removeAllSimulatedThreats(final Context context) throws Exception
	{
		// One helper serves the whole loop: getWritableDatabase is requested per deletion, and the
		// helper is closed only when the iterator is exhausted.
		final DatabaseHelper dbHelper = new DatabaseHelper(context);
		// The threat list is fetched once before any deletion. Rows are removed through Cupboard,
		// not through this iterator.
		Iterator<Threat> iterator = ThreatUtil.getAllThreats().iterator();
		int state = scrambleCounter + 76 - 1;
		opCounter = state % 128;
		int parity = state % 2;
		int zero = 0;
		int removed = 0;
		while (true)
		{
			// The 29/59 pair is a sentinel test. An exhausted iterator yields 59, which is not 29,
			// so control takes the exit path.
			if ((iterator.hasNext() ? 29 : 59) != 29)
			{
				dbHelper.close();
				String summary = "\tremoveAllSimulatedThreats=" + removed;
				int exitState = scrambleCounter;
				int exitMixed = ((exitState | 0x1D) << 1) - (exitState ^ 0x1D);
				opCounter = exitMixed % 128;
				if ((exitMixed % 2 != 0 ? 1 : zero) != 0)
				{
					try
					{
						int length = ((Object[]) null).length;
						return true;
					}
					catch (Throwable e)
					{
						throw e;
					}
				}
				return true;
			}
			int loopState = scrambleCounter;
			int loopMixed = (loopState ^ 0x25) + ((loopState & 0x25) << 1);
			opCounter = loopMixed % 128;
			int loopParity = loopMixed % 2;
			Threat threat = iterator.next();
			// Threats not marked simulated are left in the database; only the counters move for
			// them.
			if ((threat.isSimulated() ? 1 : 0) != 0)
			{
				int deleteState = opCounter + 38 - 1;
				scrambleCounter = deleteState % 128;
				// An odd deleteState yields 0, which is not 1, and selects the first arm. Both
				// arms delete the same threat.
				if ((deleteState % 2 == 0 ? 1 : 0) != 1)
				{
					CupboardFactory.cupboard().withDatabase(dbHelper.getWritableDatabase()).delete(threat);
					// ((r | 0xFFFFFFBA) << 1) - (r ^ 0xFFFFFFBA) equals r + 0xFFFFFFBA, which is r
					// - 70 as an int. The following + 72 - 1 makes the net step r + 1, so 0
					// becomes 1.
					removed = ((removed | 0xFFFFFFBA) << 1) - (removed ^ 0xFFFFFFBA) + 72 - 1;
				}
				else
				{
					CupboardFactory.cupboard().withDatabase(dbHelper.getWritableDatabase()).delete(threat);
					removed = ((removed | 0x40) << 1) - (removed ^ 0x40);
				}
				int afterState = scrambleCounter;
				int afterMixed = (afterState ^ 0x33) + ((afterState & 0x33) << 1);
				opCounter = afterMixed % 128;
				int afterParity = afterMixed % 2;
			}
			int nextState = scrambleCounter + 37;
			opCounter = nextState % 128;
			int nextParity = nextState % 2;
		}
	}

	/**
	 * Sends an ARP_MITM network event. Each address is read from attack only when it is non-null
	 * and is null otherwise, so a null attack still emits an event with all four fields null.
	 */
	public void testARPMITMThreat(final ZSimulatedAttack attack)
	{
		int state = opCounter;
		int mixed = (state ^ 0x33) + ((state & 0x33) << 1);
		scrambleCounter = mixed % 128;
		int parity = mixed % 2;
		int zero = 0;
		String gatewayIp = null;
		ThreatType type;
		IpsEventBuilder builder;
		String ip;
		// Breaking attackPresent jumps to reading the IP from attack. Falling through sets ip to
		// null and leaves ipResolved. Both parity arms set the same type and a fresh builder.
		ipResolved:
		{
			attackPresent:
			{
				if ((parity == 0 ? 0 : 1) != 0)
				{
					type = ThreatType.ARP_MITM;
					builder = IpsEventBuilder.create();
					// A non-null attack yields 81, which is not 64, so control breaks out to read
					// its IP.
					if ((attack != null ? 81 : 64) != 64)
					{
						break attackPresent;
					}
				}
				else
				{
					type = ThreatType.ARP_MITM;
					builder = IpsEventBuilder.create();
					int missingFlag;
					try
					{
						int length = ((Object[]) null).length;
						missingFlag = attack != null ? 0 : 1;
					}
					catch (Throwable e)
					{
						throw e;
					}
					if (missingFlag == 0)
					{
						break attackPresent;
					}
				}
				int missState = opCounter + 21;
				scrambleCounter = missState % 128;
				int missParity = missState % 2;
				ip = null;
				break ipResolved;
			}
			ip = attack.getIp();
			int ipState = scrambleCounter + 52 - 1;
			opCounter = ipState % 128;
			int ipParity = ipState % 2;
		}
		builder.setAttackerIp(ip);
		String mac;
		// (attack != null ? 0 : 1) != 1 is true exactly when attack is non-null.
		if ((attack != null ? 0 : 1) != 1)
		{
			mac = attack.getMac();
			int macState = opCounter;
			int macMixed = (macState ^ 0x39) + ((macState & 0x39) << 1);
			scrambleCounter = macMixed % 128;
			int macParity = macMixed % 2;
		}
		else
		{
			mac = null;
		}
		builder.setAttackerMac(mac);
		String gatewayMac;
		if (attack != null)
		{
			int gwState = scrambleCounter + 104 - 1;
			opCounter = gwState % 128;
			if ((gwState % 2 != 0 ? 51 : 68) != 51)
			{
				gatewayMac = attack.getGatewayMAC();
			}
			else
			{
				gatewayMac = attack.getGatewayMAC();
				try
				{
					int quotient = 74 / 0;
				}
				catch (Throwable e)
				{
					throw e;
				}
			}
		}
		else
		{
			int gwState = scrambleCounter + 89;
			opCounter = gwState % 128;
			int gwParity = gwState % 2;
			gatewayMac = null;
		}
		builder.setGwMac(gatewayMac);
		// zero is a local 0, so this test is just attack != null. When attack is null, gatewayIp
		// keeps its initial null.
		if ((attack != null ? 1 : zero) == 1)
		{
			int gwIpState = scrambleCounter + 38 - 1;
			opCounter = gwIpState % 128;
			if ((gwIpState % 2 != 0 ? 62 : 91) != 91)
			{
				gatewayIp = attack.getGatewayIP();
				try
				{
					((ZDetectionTester) null).superHashCode();
				}
				catch (Throwable e)
				{
					throw e;
				}
			}
			else
			{
				gatewayIp = attack.getGatewayIP();
			}
		}
		builder.setGwIp(gatewayIp);
		// The event is built only after all four setters have run, so it carries exactly the
		// values chosen above.
		ZipsZcloud.zIPSEvent event = builder.buildNetworkEvent(type.getValue());
		Zcloud.notifyZipsEvent(ZipsZcloud.zips_event_names.EVENT_THREAT_DETECTED, event);
	}

	/**
	 * Does the same as testARPMITMThreat, but tags the event ARP_SCAN.
	 */
	public void testARPScanThreat(final ZSimulatedAttack attack)
	{
		int state = scrambleCounter + 49;
		opCounter = state % 128;
		int parity = state % 2;
		int zero = 0;
		String gatewayIp = null;
		ThreatType type;
		IpsEventBuilder builder;
		String ip;
		ipResolved:
		{
			// Odd parity gives 0, which is not 1, and takes the first arm. Both arms set the type
			// and builder identically and read the IP only for a non-null attack.
			if ((parity != 0 ? 0 : 1) != 1)
			{
				type = ThreatType.ARP_SCAN;
				builder = IpsEventBuilder.create();
				int attackFlag;
				try
				{
					int quotient = 10 / 0;
					attackFlag = attack != null ? 42 : 98;
				}
				catch (Throwable e)
				{
					throw e;
				}
				if (attackFlag == 42)
				{
					ip = attack.getIp();
					break ipResolved;
				}
			}
			else
			{
				type = ThreatType.ARP_SCAN;
				builder = IpsEventBuilder.create();
				if ((attack != null ? 76 : 70) != 70)
				{
					ip = attack.getIp();
					break ipResolved;
				}
			}
			// Reached only when attack is null, which leaves the attacker IP null.
			int missState = scrambleCounter + 61;
			opCounter = missState % 128;
			int missParity = missState % 2;
			ip = null;
		}
		builder.setAttackerIp(ip);
		String mac;
		// 10 is produced only for a non-null attack, so that case reads the MAC and a null attack
		// sets it to null.
		if ((attack != null ? 10 : 51) != 51)
		{
			int macState = scrambleCounter;
			int macMixed = (macState & 0x2F) + (macState | 0x2F);
			opCounter = macMixed % 128;
			int macParity = macMixed % 2;
			mac = attack.getMac();
			int afterState = opCounter;
			int afterMixed = (afterState & 0x13) + (afterState | 0x13);
			scrambleCounter = afterMixed % 128;
			int afterParity = afterMixed % 2;
		}
		else
		{
			int macState = opCounter + 45;
			scrambleCounter = macState % 128;
			int macParity = macState % 2;
			mac = null;
		}
		builder.setAttackerMac(mac);
		String gatewayMac;
		if ((attack != null ? 0 : 1) != 1)
		{
			int gwState = opCounter + 104 - 1;
			scrambleCounter = gwState % 128;
			int gwParity = gwState % 2;
			gatewayMac = attack.getGatewayMAC();
		}
		else
		{
			gatewayMac = null;
		}
		builder.setGwMac(gatewayMac);
		// When attack is null this block is skipped and gatewayIp stays null.
		if ((attack != null ? 1 : 0) != 0)
		{
			int gwIpState = scrambleCounter + 75;
			opCounter = gwIpState % 128;
			if ((gwIpState % 2 == 0 ? 1 : zero) != 0)
			{
				gatewayIp = attack.getGatewayIP();
			}
			else
			{
				gatewayIp = attack.getGatewayIP();
				try
				{
					((ZDetectionTester) null).superHashCode();
				}
				catch (Throwable e)
				{
					throw e;
				}
			}
		}
		builder.setGwIp(gatewayIp);
		ZipsZcloud.zIPSEvent event = builder.buildNetworkEvent(type.getValue());
		Zcloud.notifyZipsEvent(ZipsZcloud.zips_event_names.EVENT_THREAT_DETECTED, event);
	}

	/**
	 * Sends an ICMP_REDIR_MITM network event with the same null-when-absent rule for all four
	 * addresses, using plain if/else instead of labeled blocks.
	 */
	public void testICMPRedirectThreat(final ZSimulatedAttack attack)
	{
		int state = scrambleCounter;
		// ((a | b) << 1) - (a ^ b) is a + b. For scrambleCounter 1: (1 | 99) << 1 = 198, minus (1
		// ^ 99) = 98, gives 100 = 1 + 99.
		int mixed = ((state | 0x63) << 1) - (state ^ 0x63);
		opCounter = mixed % 128;
		int parity = mixed % 2;
		ThreatType type = ThreatType.ICMP_REDIR_MITM;
		IpsEventBuilder builder = IpsEventBuilder.create();
		String gatewayIp = null;
		String ip;
		// The test is inverted: a null attack yields 0, which is not 1, and sets ip to null.
		if ((attack != null ? 1 : 0) != 1)
		{
			ip = null;
		}
		else
		{
			ip = attack.getIp();
			int ipState = scrambleCounter;
			int ipMixed = (ipState & 0x37) + (ipState | 0x37);
			opCounter = ipMixed % 128;
			int ipParity = ipMixed % 2;
		}
		builder.setAttackerIp(ip);
		String mac;
		if ((attack != null ? 38 : 14) != 38)
		{
			mac = null;
		}
		else
		{
			int macState = opCounter + 32 - 1;
			scrambleCounter = macState % 128;
			int macParity = macState % 2;
			mac = attack.getMac();
		}
		builder.setAttackerMac(mac);
		String gatewayMac;
		if ((attack != null ? 35 : 91) != 35)
		{
			gatewayMac = null;
		}
		else
		{
			int gwState = opCounter;
			int gwMixed = ((gwState | 0x53) << 1) - (gwState ^ 0x53);
			scrambleCounter = gwMixed % 128;
			if ((gwMixed % 2 == 0 ? 45 : 39) != 39)
			{
				gatewayMac = attack.getGatewayMAC();
				try
				{
					int quotient = 27 / 0;
				}
				catch (Throwable e)
				{
					throw e;
				}
			}
			else
			{
				gatewayMac = attack.getGatewayMAC();
			}
		}
		builder.setGwMac(gatewayMac);
		if ((attack != null ? 90 : 17) != 17)
		{
			int gwIpState = opCounter + 98 - 1;
			scrambleCounter = gwIpState % 128;
			int gwIpParity = gwIpState % 2;
			gatewayIp = attack.getGatewayIP();
		}
		builder.setGwIp(gatewayIp);
		ZipsZcloud.zIPSEvent event = builder.buildNetworkEvent(type.getValue());
		Zcloud.notifyZipsEvent(ZipsZcloud.zips_event_names.EVENT_THREAT_DETECTED, event);
		// The counter moves after the event is sent, so it only affects later calls.
		int endState = opCounter + 4 - 1;
		scrambleCounter = endState % 128;
		int endParity = endState % 2;
	}

	/**
	 * Sends a PROXY_CHANGE network event, filling each address from attack when it is non-null.
	 */
	public void testProxyChangeThreat(final ZSimulatedAttack attack)
	{
		int state = opCounter + 93;
		scrambleCounter = state % 128;
		int parity = state % 2;
		ThreatType type = ThreatType.PROXY_CHANGE;
		IpsEventBuilder builder = IpsEventBuilder.create();
		// absentMarker is the null-attack result in the gateway IP test below. There it differs
		// from 20, skips getGatewayIP, and leaves gatewayIp null.
		int absentMarker = 79;
		int one = 1;
		String gatewayIp = null;
		String ip;
		if ((attack != null ? 79 : 56) != 79)
		{
			ip = null;
		}
		else
		{
			int ipState = opCounter;
			int ipMixed = ((ipState | 0x6B) << 1) - (ipState ^ 0x6B);
			scrambleCounter = ipMixed % 128;
			int ipParity = ipMixed % 2;
			ip = attack.getIp();
		}
		builder.setAttackerIp(ip);
		String mac;
		if ((attack != null ? 14 : 9) != 14)
		{
			int macState = opCounter;
			int macMixed = (macState ^ 0x39) + ((macState & 0x39) << 1);
			scrambleCounter = macMixed % 128;
			int macParity = macMixed % 2;
			mac = null;
		}
		else
		{
			mac = attack.getMac();
			int macState = scrambleCounter;
			int macMixed = (macState ^ 0x2D) + ((macState & 0x2D) << 1);
			opCounter = macMixed % 128;
			int macParity = macMixed % 2;
		}
		builder.setAttackerMac(mac);
		String gatewayMac;
		// 2 is produced only for a non-null attack, and the gateway MAC is then read from it.
		if ((attack != null ? 2 : 29) != 29)
		{
			int gwState = opCounter + 56 - 1;
			scrambleCounter = gwState % 128;
			int throwFlag = gwState % 2 != 0 ? 0 : one;
			gatewayMac = attack.getGatewayMAC();
			if (throwFlag != 0)
			{
				try
				{
					((ZDetectionTester) null).superHashCode();
				}
				catch (Throwable e)
				{
					throw e;
				}
			}
		}
		else
		{
			gatewayMac = null;
		}
		builder.setGwMac(gatewayMac);
		if ((attack != null ? 20 : absentMarker) != 20)
		{
			int gwIpState = opCounter + 67;
			scrambleCounter = gwIpState % 128;
			int gwIpParity = gwIpState % 2;
		}
		else
		{
			gatewayIp = attack.getGatewayIP();
		}
		builder.setGwIp(gatewayIp);
		ZipsZcloud.zIPSEvent event = builder.buildNetworkEvent(type.getValue());
		Zcloud.notifyZipsEvent(ZipsZcloud.zips_event_names.EVENT_THREAT_DETECTED, event);
	}

	/**
	 * Sends a ROGUE_ACCESS_POINT network event. Each address is read from attack when it is
	 * non-null and null otherwise.
	 */
	public void testRogueAccessPointThreat(final ZSimulatedAttack attack)
	{
		int state = opCounter;
		int mixed = (state & 0x29) + (state | 0x29);
		scrambleCounter = mixed % 128;
		int parity = mixed % 2;
		int zero = 0;
		String gatewayIp = null;
		ThreatType type;
		IpsEventBuilder builder;
		String ip;
		ipResolved:
		{
			// Breaking attackMissing skips to the block that sets ip to null. Otherwise the IP is
			// read from attack and ipResolved is left directly.
			attackMissing:
			{
				if ((parity == 0 ? 0 : 1) != 1)
				{
					type = ThreatType.ROGUE_ACCESS_POINT;
					builder = IpsEventBuilder.create();
					int attackFlag;
					try
					{
						((ZDetectionTester) null).superHashCode();
						attackFlag = attack != null ? 53 : 79;
					}
					catch (Throwable e)
					{
						throw e;
					}
					if (attackFlag == 79)
					{
						break attackMissing;
					}
				}
				else
				{
					type = ThreatType.ROGUE_ACCESS_POINT;
					builder = IpsEventBuilder.create();
					// This arm treats a null attack as missing. The other arm does the same
					// through the 53/79 sentinel.
					if (attack == null)
					{
						break attackMissing;
					}
				}
				int ipState = scrambleCounter;
				int ipMixed = (ipState ^ 0x51) + ((ipState & 0x51) << 1);
				opCounter = ipMixed % 128;
				if ((ipMixed % 2 != 0 ? 1 : 0) != 0)
				{
					ip = attack.getIp();
					try
					{
						int quotient = 49 / 0;
						break ipResolved;
					}
					catch (Throwable e)
					{
						throw e;
					}
				}
				ip = attack.getIp();
				break ipResolved;
			}
			int missState = scrambleCounter;
			int missMixed = (missState ^ 0x39) + ((missState & 0x39) << 1);
			opCounter = missMixed % 128;
			int missParity = missMixed % 2;
			ip = null;
		}
		builder.setAttackerIp(ip);
		String mac;
		if ((attack != null ? 1 : 0) != 1)
		{
			mac = null;
		}
		else
		{
			int macState = opCounter;
			int macMixed = ((macState | 0x6F) << 1) - (macState ^ 0x6F);
			scrambleCounter = macMixed % 128;
			if ((macMixed % 2 == 0 ? 0 : 1) != 0)
			{
				mac = attack.getMac();
			}
			else
			{
				mac = attack.getMac();
				try
				{
					((ZDetectionTester) null).superHashCode();
				}
				catch (Throwable e)
				{
					throw e;
				}
			}
		}
		builder.setAttackerMac(mac);
		String gatewayMac;
		// Both parity arms read the same gateway MAC; parity changes no stored value.
		if (attack != null)
		{
			int gwState = opCounter + 109;
			scrambleCounter = gwState % 128;
			if (gwState % 2 == 0)
			{
				gatewayMac = attack.getGatewayMAC();
				try
				{
					((ZDetectionTester) null).superHashCode();
				}
				catch (Throwable e)
				{
					throw e;
				}
			}
			else
			{
				gatewayMac = attack.getGatewayMAC();
			}
		}
		else
		{
			gatewayMac = null;
		}
		builder.setGwMac(gatewayMac);
		if ((attack != null ? 0 : 1) == 0)
		{
			int gwIpState = scrambleCounter + 29;
			opCounter = gwIpState % 128;
			if ((gwIpState % 2 != 0 ? 1 : zero) != 0)
			{
				gatewayIp = attack.getGatewayIP();
				try
				{
					int length = ((Object[]) null).length;
				}
				catch (Throwable e)
				{
					throw e;
				}
			}
			else
			{
				gatewayIp = attack.getGatewayIP();
			}
		}
		builder.setGwIp(gatewayIp);
		ZipsZcloud.zIPSEvent event = builder.buildNetworkEvent(type.getValue());
		Zcloud.notifyZipsEvent(ZipsZcloud.zips_event_names.EVENT_THREAT_DETECTED, event);
	}

	/**
	 * Sends an SSL_STRIP network event. Unlike the other methods, gatewayIp has no initializer
	 * here, so both branches below assign it.
	 */
	public void testSSLStripThreat(final ZSimulatedAttack attack)
	{
		int state = scrambleCounter + 117;
		opCounter = state % 128;
		int parity = state % 2;
		ThreatType type = ThreatType.SSL_STRIP;
		IpsEventBuilder builder = IpsEventBuilder.create();
		int zero = 0;
		String ip;
		if ((attack != null ? 1 : 0) != 1)
		{
			int ipState = opCounter + 43;
			scrambleCounter = ipState % 128;
			int ipParity = ipState % 2;
			ip = null;
		}
		else
		{
			ip = attack.getIp();
		}
		builder.setAttackerIp(ip);
		String mac;
		if ((attack != null ? 1 : 0) != 0)
		{
			int macState = opCounter;
			int macMixed = ((macState | 0x61) << 1) - (macState ^ 0x61);
			scrambleCounter = macMixed % 128;
			int macParity = macMixed % 2;
			mac = attack.getMac();
		}
		else
		{
			int macState = scrambleCounter;
			int macMixed = (macState ^ 0x2B) + ((macState & 0x2B) << 1);
			opCounter = macMixed % 128;
			int macParity = macMixed % 2;
			mac = null;
		}
		builder.setAttackerMac(mac);
		String gatewayMac;
		if ((attack != null ? 54 : 44) != 54)
		{
			int gwState = scrambleCounter + 79;
			opCounter = gwState % 128;
			int gwParity = gwState % 2;
			gatewayMac = null;
		}
		else
		{
			int gwState = opCounter;
			int gwMixed = (gwState & 0x11) + (gwState | 0x11);
			scrambleCounter = gwMixed % 128;
			int gwParity = gwMixed % 2;
			gatewayMac = attack.getGatewayMAC();
		}
		builder.setGwMac(gatewayMac);
		String gatewayIp;
		// (attack != null ? 0 : 1) != 1 holds only for a non-null attack, whose gateway IP is then
		// read. Otherwise it is null.
		if ((attack != null ? 0 : 1) != 1)
		{
			int gwIpState = scrambleCounter + 99;
			opCounter = gwIpState % 128;
			int gwIpParity = gwIpState % 2;
			gatewayIp = attack.getGatewayIP();
		}
		else
		{
			int gwIpState = opCounter;
			int gwIpMixed = (gwIpState ^ 0x47) + ((gwIpState & 0x47) << 1);
			scrambleCounter = gwIpMixed % 128;
			int gwIpParity = gwIpMixed % 2;
			gatewayIp = null;
		}
		builder.setGwIp(gatewayIp);
		ZipsZcloud.zIPSEvent event = builder.buildNetworkEvent(type.getValue());
		Zcloud.notifyZipsEvent(ZipsZcloud.zips_event_names.EVENT_THREAT_DETECTED, event);
		// As in the other methods, the trailing counter update changes nothing in the event
		// already sent.
		int endState = scrambleCounter + 47;
		opCounter = endState % 128;
		if ((endState % 2 != 0 ? 1 : zero) != 1)
		{
			return;
		}
		try
		{
			int length = ((Object[]) null).length;
			return;
		}
		catch (Throwable e)
		{
			throw e;
		}
	}

	/**
	 * Public entry to the type-only simulated detection. The arm is chosen from parity before
	 * testThreat runs and acted on after it returns.
	 */
	public void testThreatWithThreatType(ThreatType type)
	{
		int state = scrambleCounter;
		// (state & 0x25) + (state | 0x25) equals state + 37. For scrambleCounter 1: 1 + 37 = 38,
		// which is even, so branch is 35.
		int mixed = (state & 0x25) + (state | 0x25);
		opCounter = mixed % 128;
		int branch = mixed % 2 != 0 ? 46 : 35;
		testThreat(type);
		if (branch == 46)
		{
			try
			{
				int quotient = 37 / 0;
			}
			catch (Throwable e)
			{
				throw e;
			}
		}
		int endState = opCounter;
		int endMixed = (endState & 0x5D) + (endState | 0x5D);
		scrambleCounter = endMixed % 128;
		int endParity = endMixed % 2;
	}

	/**
	 * Calls Object's hashCode through super on this instance.
	 */
	private int superHashCode()
	{
		return super.hashCode();
	}

}
