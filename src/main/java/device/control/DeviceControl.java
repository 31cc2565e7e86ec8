/*
 * Builds protocol frames and hands them to the ProtocolService singleton. Frames go either
 * fire-and-forget through sendFrame or with a ResponseHandler through enqueueFrame; most target
 * device 1, while the data queries take a caller-chosen device. Query-style methods block the
 * calling thread on a zero-permit Semaphore that the handler releases, while motion commands
 * return at once and report later through static flags and listeners. The static fields are shared
 * state between calls and handlers: response and lastResult hold replies, actionDone and moveDone
 * record success, and commandSender, completionListener and resultCallback are called from
 * handlers. Tracking chains replies: command 3 succeeds, then a rotate is sent, and its success
 * starts movement and a state query.
 */
package device.control;

import com.aldafen.protocol.device.DeviceManageService;
import com.aldafen.protocol.protocol.CommProtocol;
import com.aldafen.protocol.protocol.CommProtocolCmd;

import app.device.HeartbeatManager;
import app.device.IntCallback;

import java.util.concurrent.Semaphore;

/**
 * 设备控制类，负责向下位机发送控制命令：获取数据、设置配置、旋转控制等。
 * <p>
 * 所有命令统一通过 ProtocolService.enqueueFrame() 发送
 */
public class DeviceControl {

	public static final String DEVICE_NAME = "DeviceControl";

	/** 上一次接收到的响应数据包（获取数据时使用） */
	public static CommProtocolCmd.DataPacket response;
	/** 上一次接收到的 TwoByteInfo 类型响应 */
	public static CommProtocolCmd.TwoByteInfo lastResult;

	public static CommProtocolCmd.PointInfo status;

	/**
	 * Set to true by sendStopWithCallback's handler when command 3 is answered with second byte 0;
	 * this class only ever sets it to true.
	 */
	public static boolean actionDone = false;

	/**
	 * Set to true when a rotate reply carries second byte 0; restartMove clears it before starting
	 * movement again.
	 */
	public static boolean moveDone = false;

	public static boolean spareFlag;

	/**
	 * Invoked by sendRotate's handler after a successful rotate; startTracking installs one that
	 * starts movement and queries state.
	 */
	public static ActionListener completionListener;

	/**
	 * Receives the value 3 from several handlers when a reply fails; it is dereferenced without a
	 * null check, so it must be set (startTracking does this) before such a failure arrives.
	 */
	public static IntCallback commandSender;

	/**
	 * Hysteresis state for trackTarget: false while waiting for both errors to fall inside 100,
	 * true until either grows past 200.
	 */
	public static boolean trackingInited = false;

	/**
	 * Dead-zone half-width used by trackTarget; it moves by 2 per call, staying between 0 and 200
	 * when stepped from an even start.
	 */
	public static float currentOffset = 0;

	/**
	 * Must be set through setResultCallback before sendDeviceCommand or rotateAndReport receive a
	 * reply, since both call it without a null check.
	 */
	public static OperationCallback resultCallback;

	/**
	 * 向下位机查询数据，通过 ProtocolService 发送命令并等待响应。
	 *
	 * @param deviceId 设备编号
	 * @param cmdId    命令编号
	 * @return 收到的响应包，超时或失败返回 null
	 */
	public static CommProtocolCmd.DataPacket queryResponse(final int deviceId, final int cmdId) {
		// Cleared first so a failed or timed-out reply yields null rather than the packet left by
		// an earlier call; the field is shared with sendCommand, so overlapping calls on different
		// threads can see each other's result.
		response = null;
		// Zero permits make the acquire below wait until the handler runs; the handler releases in
		// both the success and the failure branch, so the caller wakes either way.
		final Semaphore mutex = new Semaphore(0);
		ProtocolService sender = ProtocolService.getInstance();
		ProtocolService.ResponseHandler handler = new ProtocolService.ResponseHandler() {
			@Override
			public int handle(CommProtocol.Frame frame, int status) {
				// Only status 1 counts as a good reply; anything else leaves response null.
				if (status == 1) {
					response = new CommProtocolCmd.DataPacket(frame.payload);
				}
				mutex.release();
				return 0;
			}
		};
		CommProtocol.Frame frame = new CommProtocol.Frame();
		// First field 1 with no extra data marks this as a query, unlike sendCommand, which sends
		// 0 plus its payload; both travel in a cmdId 17 frame.
		CommProtocolCmd.ResponsePacket packet = new CommProtocolCmd.ResponsePacket(1, cmdId, null);
		frame.payload = packet.toBytes();
		frame.flag = 0;
		frame.cmdId = 17;
		frame.targetId = deviceId;
		frame.sourceId = 0;
		sender.enqueueFrame(frame, handler, 3, 200);
		try {
			// An interrupt ends the wait early: the stack trace is printed and whatever response
			// holds at that moment is returned, possibly null.
			mutex.acquire();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		return response;
	}




	/**
	 * 向下位机发送命令并获取数据，内部通过 ProtocolService.enqueueFrame() 发送。
	 * <p>
	 * 该方法会阻塞等待响应，适合在非 UI 线程调用。
	 *
	 * @param device    设备编号
	 * @param command   命令编号
	 * @param extraData 需要附带的扩展数据
	 * @return 下位机返回的数据包，若调用异常或超时返回 null
	 */
	public static CommProtocolCmd.DataPacket sendCommand(final int device, final int command, final byte[] extraData) {
		// Same blocking pattern and shared response field as queryResponse; only the packet's
		// first field and the extra data differ.
		response = null;
		final Semaphore mutex = new Semaphore(0);
		ProtocolService sender = ProtocolService.getInstance();
		ProtocolService.ResponseHandler handler = new ProtocolService.ResponseHandler() {
			@Override
			public int handle(CommProtocol.Frame frame, int status) {
				if (status == 1) {
					response = new CommProtocolCmd.DataPacket(frame.payload);
				}
				mutex.release();
				return 0;
			}
		};
		CommProtocol.Frame frame = new CommProtocol.Frame();
		CommProtocolCmd.ResponsePacket packet = new CommProtocolCmd.ResponsePacket(0, command, extraData);
		frame.payload = packet.toBytes();
		frame.flag = 0;
		frame.cmdId = 17;
		frame.targetId = device;
		frame.sourceId = 0;
		sender.enqueueFrame(frame, handler, 3, 200);
		try {
			mutex.acquire();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		return response;
	}


	/** 查询结果回调接口 */
	public interface OperationCallback {
		/**
		 * Receives the parsed two-byte reply with status 1, or null with status 0, plus the
		 * operation the request was made for, so one callback can serve several requests.
		 */
		public void onResult(CommProtocolCmd.TwoByteInfo data, int status, CommProtocolCmd.INDEX_NUMBER operation);

	}

	/**
	 * 指令执行成功时的回调监听器
	 */
	public static abstract class ActionListener {
		/** 执行成功 */
		public void onSuccess() {}

		/** 旋转指令执行成功 */
		public void onStopped() {}
	}

	/**
	 * 设置查询结果回调
	 *
	 * @param callback 结果回调接口实现
	 */
	public static void setResultCallback(OperationCallback callback) {
		resultCallback = callback;
	}

	/**
	 * 向下位机发送查询命令（执行指定索引的设备动作）
	 * <p>
	 * 内部统一通过 ProtocolService.enqueueFrame() 发送，收到响应后通过 OperationCallback 回调通知
	 *
	 * @param command   要发送的命令枚举
	 * @param operation 操作类型（对应选择的 INDEX_NUMBER）
	 */
	public static void sendDeviceCommand(final CommProtocolCmd.CMD_TO_DEVICE command, final CommProtocolCmd.INDEX_NUMBER operation) {
		// Blocks until the reply is handled, but delivers the result only through resultCallback;
		// the method itself returns nothing.
		final Semaphore mutex = new Semaphore(0);
		ProtocolService sender = ProtocolService.getInstance();
		ProtocolService.ResponseHandler handler = new ProtocolService.ResponseHandler() {
			@Override
			public int handle(CommProtocol.Frame frame, int status) {
				if (status == 1) {
					getResultCallback().onResult(new CommProtocolCmd.TwoByteInfo(frame.payload), 1, operation);
				} else {
					getResultCallback().onResult(null, 0, operation);
				}
				mutex.release();
				return 0;
			}
		};
		CommProtocol.Frame frame = new CommProtocol.Frame();
		// Only the enum's numeric value goes into the packet; the frame uses cmdId 23 toward
		// device 1, like the other motion commands.
		CommProtocolCmd.CommandPacket packet = new CommProtocolCmd.CommandPacket(command.getValue());
		frame.payload = packet.toBytes();
		frame.flag = 0;
		frame.cmdId = 23;
		frame.targetId = 1;
		frame.sourceId = 0;
		sender.enqueueFrame(frame, handler, 3, 200);
		try {
			mutex.acquire();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	//==========以下为公共发送方法==========

	public static void sendStop() {
		// Command code 2 is sent without waiting; only a successful reply with second byte 0 leads
		// to the heartbeat reset.
		CommProtocolCmd.CommandPacket commandPacket = new CommProtocolCmd.CommandPacket(2);
		CommProtocol.Frame frame = new CommProtocol.Frame();
		frame.payload = commandPacket.toBytes();
		frame.flag = 0;
		frame.cmdId = 23;
		frame.targetId = 1;
		frame.sourceId = 0;
		ProtocolService.ResponseHandler handler = new ProtocolService.ResponseHandler() {
			@Override
			public int handle(CommProtocol.Frame f, int status) {
				if (status == 1) {
					CommProtocolCmd.TwoByteInfo info = new CommProtocolCmd.TwoByteInfo(f.payload);
					if (info.second == 0) {
						HeartbeatManager.getInstance().resetDevice();
					}
				} else  {
					String message = "stop fail  " + status;
				}
				return 0;
			}
		};
		ProtocolService.getInstance().enqueueFrame(frame, handler, 5, 500);
	}

	public static CommProtocolCmd.TwoByteInfo restartMove() {
		// Clearing moveDone first means a later read reflects this move rather than an earlier
		// completed one; startMoving skips this step.
		moveDone = false;
		return sendStartMove();
	}

	public static CommProtocolCmd.TwoByteInfo startMoving() {
		return sendStartMove();
	}

	/**
	 * 发送开始移动指令，返回当前记录的回复结果
	 */
	public static CommProtocolCmd.TwoByteInfo sendStartMove() {
		// Cleared before sending, so the value returned below is null unless the handler has
		// already stored a reply.
		lastResult = null;
		CommProtocolCmd.CommandPacket commandPacket = new CommProtocolCmd.CommandPacket(1);
		CommProtocol.Frame frame = new CommProtocol.Frame();
		frame.payload = commandPacket.toBytes();
		frame.flag = 0;
		frame.cmdId = 23;
		frame.targetId = 1;
		frame.sourceId = 0;
		ProtocolService.ResponseHandler handler = new ProtocolService.ResponseHandler() {
			@Override
			public int handle(CommProtocol.Frame f, int status) {
				if (status == 1) {
					CommProtocolCmd.TwoByteInfo info = new CommProtocolCmd.TwoByteInfo(f.payload);
				    setLastResult(info);
				    String tag = "moving start state: " + getLastResult().second;
				} else  {
					String tag = "moving start result: " + status;
					// A failed start is reported to commandSender as the value 3.
					getCommandSender().onValue(3);
				}
				return 0;
			}
		};
		ProtocolService.getInstance().enqueueFrame(frame, handler, 5, 500);
		// Read right after queuing, without waiting, so it holds this command's reply only if the
		// handler ran before enqueueFrame returned; otherwise callers get null and must read
		// getLastResult later.
		return lastResult;
	}

	/**
	 * 发送命令 3，成功后再发送停止指令
	 */
	public static void stopMoving() {
		// Chains two commands: the code 2 stop is sent only after command 3 is acknowledged with
		// second byte 0.
		sendStopWithCallback(new ActionListener() {
			@Override
			public void onSuccess() {
				sendStop();
			}
		});
	}

	/**
	 * 指定角度对设备进行旋转
	 *
	 * @param pitch  俯仰角（度）
	 * @param yaw    偏航角（度）
	 * @param speed  旋转速度
	 * @param delay  延时
	 * @param index  目标索引（-1 表示不指定索引）
	 * @return 旋转动作是否已完成
	 */
	public static boolean rotate(final int pitch, final int yaw, final int speed, final int delay, final int index) {
		// Arguments pass straight through in the same order; sendRotate drops delay and index when
		// index is -1.
		return sendRotate(pitch, yaw, speed, delay, index);
	}

	/**
	 * 无需结果返回
	 */
	public static void sendOffset(int current, int target) {
		// Fire-and-forget: sendFrame takes no handler, so nothing reports whether this cmdId 12
		// config frame arrived.
		CommProtocolCmd.ConfigPacket configPacket = new CommProtocolCmd.ConfigPacket(0, current, target, 2);
		CommProtocol.Frame frame = new CommProtocol.Frame();
		frame.payload = configPacket.toBytes();
		frame.flag = 0;
		frame.cmdId = 12;
		frame.targetId = 1;
		frame.sourceId = 0;
		ProtocolService.getInstance().sendFrame(frame);
	}

	public static void startTracking(final int pitch, final int yaw, final int speed, final IntCallback callback) {
		// Both fields are overwritten on every call, so a second tracking session replaces the
		// callbacks of the first.
		commandSender = callback;
		// Runs after the rotate below succeeds: it starts movement, then asks the heartbeat
		// manager for state using the caller's callback.
		completionListener = new ActionListener() {
			@Override
			public void onStopped() {
				startMoving();
				HeartbeatManager.getInstance().queryState(callback);
			}
		};
		DeviceControl.ActionListener listener = new DeviceControl.ActionListener() {
			@Override
			public void onSuccess() {
				rotate(pitch, yaw, speed, 0, -1);
			}
		};
		// Order of the chain: command 3, then on success a rotate with delay 0 and index -1, then
		// on that success the completion listener above.
		sendStopWithCallback(listener);
	}

	public static void trackTarget(float pitch, float yaw) {
		// While not locked on, the dead zone shrinks by 2 per call and lock-on happens once both
		// errors are under 100. Once locked, the zone grows by 2 up to 200 and the lock drops when
		// either error exceeds 200. The gap between 100 and 200 keeps the state from flipping on
		// small changes.
		if (!trackingInited) {
			if (currentOffset > 0) {
				currentOffset = currentOffset - 2;
			}
			if (Math.abs(pitch) < 100 && Math.abs(yaw) < 100) {
				trackingInited = true;
			}
		} else {
			if (currentOffset < 200) {
				currentOffset = currentOffset + 2;
			}
			if (Math.abs(pitch) > 200 || Math.abs(yaw) > 200) {
				trackingInited = false;
			}
		}
		// Values inside [-offset, offset] become 0, and values outside are moved toward zero by
		// offset; with offset 10, pitch 25 gives 15, pitch -30 gives -20 and pitch -5 gives 0.
		float finalPitch = 0;
		if (pitch > currentOffset) {
			finalPitch = pitch - currentOffset;
		} else if (pitch < -currentOffset){
			finalPitch = pitch + currentOffset;
		}

		float finalYaw = 0;
		if (yaw > currentOffset) {
			finalYaw = yaw - currentOffset;
		} else if (yaw < -currentOffset){
			finalYaw = yaw + currentOffset;
		}

		// The int casts truncate toward zero, so 15.7 is sent as 15 and -15.7 as -15.
		CommProtocolCmd.PairPacket positionPacket = new CommProtocolCmd.PairPacket((int)finalPitch, (int)finalYaw);
		CommProtocol.Frame frame = new CommProtocol.Frame();
		frame.payload = positionPacket.toBytes();
		frame.flag = 0;
		frame.cmdId = 16;
		frame.sourceId = 0;
		frame.targetId = 1;
		ProtocolService.getInstance().sendFrame(frame);
	}

	/**
	 * 根据索引旋转到指定方向
	 *
	 * @param pitch  俯仰角度
	 * @param yaw    偏航角度
	 * @param index  目标索引
	 */
	public static void rotateToIndex(final int pitch, final int yaw, final int index) {
		// Speed and delay are sent as 0; the index is kept unless it is -1.
		sendRotate(pitch, yaw, 0, 0, index);
	}

	/**
	 * 通过 ProtocolService.enqueueFrame() 发送命令 3，收到成功响应后回调通知
	 *
	 * @param callback 成功后的回调接口
	 * @return 当前的动作完成标志
	 */
	public static boolean sendStopWithCallback(final ActionListener callback) {
		ProtocolService sender = ProtocolService.getInstance();
		ProtocolService.ResponseHandler handler = new ProtocolService.ResponseHandler() {
			@Override
			public int handle(CommProtocol.Frame frame, int status) {
				if (status == 1) {
					CommProtocolCmd.TwoByteInfo info = new CommProtocolCmd.TwoByteInfo(frame.payload);
					// Only second byte 0 counts as success; a good reply with any other value
					// calls neither the callback nor commandSender.
					if (info.second == 0) {
						setActionDone(true);
						if (null != callback) {
							callback.onSuccess();
						}
					}
				} else {
					// Any status other than 1 lands here.
					getCommandSender().onValue(3);
				}
				return 0;
			}
		};
		CommProtocol.Frame frame = new CommProtocol.Frame();
		CommProtocolCmd.CommandPacket commandPacket = new CommProtocolCmd.CommandPacket(3);
		frame.payload = commandPacket.toBytes();
		frame.flag = 0;
		frame.cmdId = 23;
		frame.targetId = 1;
		frame.sourceId = 0;
		sender.enqueueFrame(frame, handler, 5, 500);
		// Returns actionDone as it stands right after queuing, not the outcome of this command;
		// the flag is not reset here, so after any earlier success it reads true.
		return actionDone;
	}

	public static OperationCallback getResultCallback() {
		return resultCallback;
	}

	public static IntCallback getCommandSender() {
		return commandSender;
	}

	public static CommProtocolCmd.TwoByteInfo getLastResult() {
		return lastResult;
	}

	public static ActionListener getCompletionListener() {
		return completionListener;
	}

	public static CommProtocolCmd.INDEX_NUMBER getIndexNumber(int index) {
		return toIndexNumber(index);
	}

	public static void delaySeconds(int sec) {
		// Seconds become milliseconds for command 6, e.g. 3 becomes 3000; int multiplication wraps
		// for sec above 2147483.
		CommProtocolCmd.CommandPacket commandPacket = new CommProtocolCmd.CommandPacket(6, sec * 1000);
		CommProtocol.Frame frame = new CommProtocol.Frame();
		frame.payload = commandPacket.toBytes();
		frame.flag = 0;
		frame.cmdId = 23;
		frame.targetId = 1;
		frame.sourceId = 0;
		ProtocolService.ResponseHandler handler = new ProtocolService.ResponseHandler() {
			@Override
			public int handle(CommProtocol.Frame f, int status) {
				if (status == 1) {
					int value = new CommProtocolCmd.TwoByteInfo(f.payload).second;
				} else  {
					getCommandSender().onValue(3);
				}
				return 0;
			}
		};
		ProtocolService.getInstance().enqueueFrame(frame, handler, 5, 500);
	}

	//==========以下为底层发送方法==========

	/**
	 * 通过 ProtocolService.enqueueFrame() 发送旋转指令，收到响应后回调通知
	 * <p>
	 * index 为 -1 时，延时与索引均以 0 发送。
	 *
	 * @param aitude  俯仰角
	 * @param azimuth 偏航角
	 * @param pitch   旋转速度
	 * @param yaw     延时
	 * @param index   目标索引（-1 表示不指定）
	 * @return 旋转动作是否已完成
	 */
	public static boolean sendRotate(final int aitude, final int azimuth, final int pitch, final int yaw, final int index) {
		ProtocolService sender = ProtocolService.getInstance();
		String logRotate = "euler_pitch:" + aitude + "/euler_yaw:" + azimuth
				+ "/rotate_speed:" + pitch + "/delay_time:" + yaw + "/index:" + index;
		CommProtocolCmd.CommandPacket commandPacket;
		// With index -1, the fourth and fifth fields are forced to 0, so yaw is not sent; any
		// other index sends all five values as given.
		if (index == -1) {
			commandPacket = new CommProtocolCmd.CommandPacket(5, aitude, azimuth, pitch, 0, 0);
		} else {
			commandPacket = new CommProtocolCmd.CommandPacket(5, aitude, azimuth, pitch, yaw, index);
		}
		CommProtocol.Frame frame = new CommProtocol.Frame();
		frame.payload = commandPacket.toBytes();
		frame.flag = 0;
		frame.cmdId = 23;
		frame.targetId = 1;
		frame.sourceId = 0;
		ProtocolService.ResponseHandler handler = new ProtocolService.ResponseHandler() {
			@Override
			public int handle(CommProtocol.Frame f, int status) {
				if (status == 1) {
					CommProtocolCmd.TwoByteInfo info = new CommProtocolCmd.TwoByteInfo(f.payload);
					if (info.second == 0) {
						setMoveDone(true);
						if (getCompletionListener() != null) {
							getCompletionListener().onStopped();
						}
					}
				} else{
					getCommandSender().onValue(3);
				}
				return 0;
			}
		};
		sender.enqueueFrame(frame, handler, 5, 500);

		// Like sendStopWithCallback, this returns moveDone as it stands when the frame is queued;
		// completion is reported later through setMoveDone and the completion listener.
		return moveDone;
	}


	/**
	 * Blocking counterpart of sendRotate: sends all five values unchanged, even for index -1,
	 * waits for the reply, and reports through resultCallback with the index converted to an
	 * INDEX_NUMBER.
	 */
	public static void rotateAndReport(final int pitch, final int yaw, final int speed, final int delay, final int index) {
		final Semaphore mutex = new Semaphore(0);
		CommProtocolCmd.CommandPacket commandPacket = new CommProtocolCmd.CommandPacket(5, pitch, yaw, speed, delay, index);
		CommProtocol.Frame frame = new CommProtocol.Frame();
		frame.payload = commandPacket.toBytes();
		frame.flag = 0;
		frame.cmdId = 23;
		frame.targetId = 1;
		frame.sourceId = 0;
		ProtocolService.ResponseHandler handler = new ProtocolService.ResponseHandler() {
			@Override
			public int handle(CommProtocol.Frame f, int status) {
				String message = "handle:result: " + status;
				if (status == 1) {
					CommProtocolCmd.TwoByteInfo info = new CommProtocolCmd.TwoByteInfo(f.payload);
					// A good reply whose second byte is not 0 produces no callback, though the
					// wait is still released below.
					if (info.second == 0) {
						// Indexes outside 0 to 9, including -1, map to null here.
						CommProtocolCmd.INDEX_NUMBER number = getIndexNumber(index);
						getResultCallback().onResult(new CommProtocolCmd.TwoByteInfo(f.payload), 1, number);
					}
				} else {
					CommProtocolCmd.INDEX_NUMBER number = getIndexNumber(index);
					getResultCallback().onResult(null, 0, number);
				}
				mutex.release();
				return 0;
			}
		};
		ProtocolService.getInstance().enqueueFrame(frame, handler, 3, 200);
		try {
			mutex.acquire();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 将整数索引转换为 INDEX_NUMBER 枚举
	 *
	 * @param index 整数索引值
	 * @return 对应的 INDEX_NUMBER 枚举，未找到返回 null
	 */
	public static CommProtocolCmd.INDEX_NUMBER toIndexNumber(int index) {
		// Maps 0 to 9 onto INDEX_ONE through INDEX_TEN in order, e.g. 3 gives INDEX_FOU; any other
		// value falls through to null.
		switch (index) {
			case 0:
				return CommProtocolCmd.INDEX_NUMBER.INDEX_ONE;
			case 1:
				return CommProtocolCmd.INDEX_NUMBER.INDEX_TWO;
			case 2:
				return CommProtocolCmd.INDEX_NUMBER.INDEX_THR;
			case 3:
				return CommProtocolCmd.INDEX_NUMBER.INDEX_FOU;
			case 4:
				return CommProtocolCmd.INDEX_NUMBER.INDEX_FIV;
			case 5:
				return CommProtocolCmd.INDEX_NUMBER.INDEX_SIX;
			case 6:
				return CommProtocolCmd.INDEX_NUMBER.INDEX_SEV;
			case 7:
				return CommProtocolCmd.INDEX_NUMBER.INDEX_EIG;
			case 8:
				return CommProtocolCmd.INDEX_NUMBER.INDEX_NIN;
			case 9:
				return CommProtocolCmd.INDEX_NUMBER.INDEX_TEN;
		}
		return null;
	}

	/**
	 * 通过 ProtocolService.enqueueFrame() 发送一个索引（1 字节）
	 * <p>
	 * 内部调用 sendCommand，若连接断开或响应失败返回错误状态。
	 *
	 * @param index    索引值
	 * @param cmdIndex 命令编号
	 * @return 0 成功，1 命令失败，2 未连接
	 */
	public static int sendIndexedByte(int index, int cmdIndex) {
		// The connection check comes first, so no frame is queued and no blocking wait starts
		// while disconnected.
		if (DeviceManageService.getInstance().isConnected()) {
			// The cast keeps only the low 8 bits, so 300 is sent as 44.
			CommProtocolCmd.DataPacket responsePacket = sendCommand(1, cmdIndex, new byte[]{(byte)index});
			// Success needs both a reply and type 0; a timeout (null) and a nonzero type both give
			// 1.
			if (responsePacket != null && responsePacket.type == 0) {
				return 0;
			} else {
				return 1;
			}
		} else {
			return 2;
		}
	}

	public static int queryValue(int command) {
		// The query goes to device 1 with the given command number.
		CommProtocolCmd.DataPacket response = queryResponse(1, command);
		if (null != response) {
			// Reads an int from the four-byte body; a missing reply also returns 0, which matches
			// a genuine zero reading.
			return CommProtocolCmd.readIntFromFour(response.body);
		}
		return 0;
	}

	/**
	 * 设置上一次响应结果（供回调内部使用）
	 *
	 * @param response 响应数据包
	 * @return 设置后的响应数据包
	 */
	public static CommProtocolCmd.DataPacket setResponse(CommProtocolCmd.DataPacket response) {
		// Writes the same static field that queryResponse and sendCommand clear and return, so
		// calling it during a pending request changes what that request returns.
		DeviceControl.response = response;
		return response;
	}

	/**
	 * 设置动作完成标志
	 *
	 * @param result 是否动作已完成
	 * @return 设置后的布尔值
	 */
	public static boolean setActionDone(boolean result) {
		actionDone = result;
		return actionDone;
	}

	/**
	 * Called from sendRotate's handler on success; returns the value just stored.
	 */
	public static boolean setMoveDone(boolean result) {
		moveDone = result;
		return moveDone;
	}

	/**
	 * Called from sendStartMove's handler before the reply is read back for its status string.
	 */
	public static CommProtocolCmd.TwoByteInfo setLastResult(CommProtocolCmd.TwoByteInfo result) {
		lastResult = result;
		return lastResult;
	}

}
