/*
 * Matches request frames with replies over a pluggable Transport. A Timer runs SendTask every 5
 * ms: it reads whatever the transport has, feeds it to CommProtocol.parse, whose frame listener
 * calls dispatchFrame, and then calls tick(5). dispatchFrame gives a decoded reply to the first
 * pending request it answers, or else to every registered CommandHandler for its command. tick
 * counts down each pending request, resends it while retries remain and reports failure after the
 * last one. enqueueFrame only queues a frame; its first transmission happens on the next tick.
 */
package device.control;

import com.aldafen.protocol.protocol.CommProtocol;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Semaphore;

public class ProtocolService {

    public static final String TAG = "ProtocolService";

    /**
     *  静态内部类， 用于处理指令响应
     */
    public static class ResponseHandler {

        public CommandHandler handler = null;

        //cmdFrame 设备返回的指令，result为请求指令的执行结果
        public int handle(CommProtocol.Frame cmdFrame,int result)
        {
            String message = "cmdFrame:"+cmdFrame+"does not have handle.";
            return 1;
        }
    }

    /**
     * 静态内部类，用于处理指令
     */
    public static class CommandHandler {

        public int cmd_id = 0;
        public int sub_id = 0;
        public CommandHandler next = null;

        public CommandHandler(int cmdId,int subId) {
            cmd_id = cmdId;
            sub_id = subId;
        }

        public int handle(CommProtocol.Frame cmdFrame)
        {
            String message = "cmdFrame:"+cmdFrame+"cmd_id("+cmd_id+")does not have handle.";
            return 1;
        }
    }

    /**
     * 静态内部类，用于处理等待的指令
     */
    public static class PendingFrame {

        public CommProtocol.Frame frame = null;
        public ResponseHandler handler = null;
        public PendingFrame next = null;
        /**
         * retries counts the transmissions still allowed, timeout is the wait in milliseconds
         * after each one, and time_left is what tick counts down.
         */
        public int retries;
        public int timeout;
        public int time_left;

        public PendingFrame(CommProtocol.Frame frame,ResponseHandler handler,int retries,int timeout) {
            this.frame = frame;
            this.handler = handler;
            this.retries = retries;
            this.timeout = timeout;
        }
    };

    //用于转换数据帧为数据包
    public CommProtocol protocol = null;

    public Transport transport = null;

    /**
     * tick holds this single permit for its whole pass.
     */
    public final Semaphore txSemaphore = new Semaphore(1);

    //数据传输层
    public static  class  Transport {

        public void write(byte[] data) {}
        public byte[] read() {return null;}
        public void close() {}
    };


    public Timer timer = null;
    public TimerTask timerTask = null;

    /**
     * 定时任务：读取传输层数据并处理等待超时的指令
     */
    public class SendTask extends TimerTask {

        @Override
        public void run() {

            byte[] rd;

            if (transport != null ) {
                rd = transport.read();
                if (rd != null && rd.length !=0)
                {
                    protocol.parse(rd);
                }
                tick(5);
            }
        }
    }




    public static ProtocolService instance = null;

    public ProtocolService() {

        // A second construction returns here with protocol, timer and both lists left null;
        // getInstance is how to obtain the working object.
        if (instance != null)
        {
            return;
        }

        instance = this;

        protocol = new CommProtocol();

        //设置数据包到达后的回调处理函数
        protocol.setFrameListener(
                new CommProtocol.FrameListener() {
                    @Override
                    public void onFrame(byte[] framePayload, int payloadLength) {
                        dispatchFrame(framePayload,payloadLength);
                    }
                }
        );

        //初始化定时器
        timerTask = new SendTask();
        timer = new Timer();

        //消息队列、等待消息队列初始化
        timer.schedule(timerTask,200, 5);
        commandHandlers = new ArrayList<>();
        pendingFrames = new ArrayList<>();

    }

    /** Synchronized: the constructor publishes instance before it has made its lists. */
    public static synchronized ProtocolService getInstance() {

        if (instance == null) {
            instance = new ProtocolService();
        }

        return instance;
    }

    public void setTransport(Transport transport) {
        this.transport = transport;

    }

    //处理等待发送经过丢弃超时的指令
    private void tick(int milliseconds) {

        try {
            txSemaphore.acquire();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        synchronized (pendingFrames) {
        if (pendingFrames != null &&  pendingFrames.size() > 0) {

            for(int i = 0;i < pendingFrames.size();i++) {

                if (pendingFrames.get(i) == null) {
                    txSemaphore.release();
                    return;
                }

                ResponseHandler handle = pendingFrames.get(i).handler;

                if (pendingFrames.get(i).time_left > 0) {
                    pendingFrames.get(i).time_left -= milliseconds;
                }

                if (pendingFrames.get(i).time_left <= 0) {

                    // sendPacket and the handler run while the list lock is held;
                    // removePendingFrame locks the same list again, which Java allows because
                    // monitors are reentrant.
                    if (pendingFrames.get(i).retries > 0) {
                        pendingFrames.get(i).retries--;
                        sendPacket(pendingFrames.get(i).frame);
                        //时间重置
                        pendingFrames.get(i).time_left = pendingFrames.get(i).timeout;

                    } else {
                        if (handle != null) {
                            handle.handle(null,0);
                        }
                        removePendingFrame(pendingFrames.get(i));
                        // Removal shifts later entries down, so the loop stops here; at most one
                        // request fails per tick and the rest wait for the next one.
                        break;
                    }
                }

            }
        }

        }

        txSemaphore.release();
    }

    public List<CommandHandler> commandHandlers;
    public List<PendingFrame> pendingFrames;


    public boolean removeCommandHandler(CommandHandler commandHandler) {

        synchronized (commandHandlers) {

            // contains and remove use equals, which CommandHandler does not override, so only that
            // same instance is removed.
            if (commandHandlers.contains(commandHandler))
            {
                return commandHandlers.remove(commandHandler);
            }

        }

        return false;
    }

    //加入到指令队列
    private void addPendingFrame(PendingFrame pendingFrame) {


        // time_left 0 makes the next tick send the frame at once; contains rejects only the same
        // PendingFrame object, so enqueueFrame, which always builds a new one, can queue equal
        // frames twice.
        pendingFrame.next  = null;
        pendingFrame.time_left = 0;
        synchronized (pendingFrames) {



            if (!pendingFrames.contains(pendingFrame)) {
                pendingFrames.add(pendingFrame);
            }
        }


    }

    /**
     * 添加预处理的指令
     * @param commandHandler 指令处理器
     */
    public void addCommandHandler(CommandHandler commandHandler) {

        synchronized (commandHandlers) {
            // Only the same instance is refused; distinct handlers with equal cmd_id and sub_id
            // are all kept and all called by dispatchFrame.
            if (commandHandlers.contains(commandHandler)) {
                return;
            }

            commandHandlers.add(commandHandler);
        }
    }

    private boolean removePendingFrame(PendingFrame pendingFrame) {

        synchronized (pendingFrames) {

            if ( pendingFrames != null && pendingFrames.size() > 0)
            {
                if (pendingFrames.contains(pendingFrame)) {
                    pendingFrames.remove(pendingFrame);
                    return true;
                }
            }

        }

        return false;
    }

    /**
     * Removes only the first handler whose cmd_id and sub_id both match.
     */
    public boolean  removeHandler(int cmd_id,int sub_id) {
        synchronized (commandHandlers) {

            if (commandHandlers != null && commandHandlers.size() > 0)
            {
                for(int i = 0; i < commandHandlers.size();i++) {
                    if (commandHandlers.get(i).cmd_id == cmd_id && commandHandlers.get(i).sub_id == sub_id) {
                        commandHandlers.remove(i);
                        return true;
                    }
                }
            }

        }

        return false;
    }

    /**
     * Byte 2 holds the source id in its low nibble and the target id in its high nibble, and byte
     * 3 holds the command in its low 7 bits and the flag in its top bit; the payload starts at
     * index 5. Example: a byte 2 of 0x41 gives source 1 and target 4, and payloadLength 12 gives
     * the 5 payload bytes at indices 5 to 9. The length check keeps that copy inside the array,
     * which needs at least payloadLength - 2 bytes.
     */
    private void dispatchFrame(byte[] framePayload, int payloadLength)
    {
        // 5 header bytes and 2 tail bytes are required around the payload
        if (framePayload == null || payloadLength < 5 + 2 || framePayload.length < payloadLength - 2) {
            return;
        }

       CommProtocol.Frame frame = new CommProtocol.Frame();

        frame.sourceId = framePayload[2] & 0xF;
        // Masking after the shift drops the sign bits that >> copies in from a negative byte.
        frame.targetId = (framePayload[2] >> 4)&0xF;
        frame.cmdId = framePayload[3] & 0x7F;
        frame.flag = (framePayload[3]&0x80) == 0x80 ? 1:0;
        // 5 header bytes and 2 tail bytes around the payload
        frame.payload = new byte[payloadLength - 5 - 2];

        System.arraycopy(framePayload, 5, frame.payload, 0, frame.payload.length);

        synchronized (pendingFrames) {

            if (pendingFrames != null && pendingFrames.size() > 0) {
                for(PendingFrame pendingFrame :pendingFrames){

                    ResponseHandler handle = pendingFrame.handler;

                    // A reply matches when it has the same command, comes from the request's
                    // target, is addressed to the request's source and has the flag set; only the
                    // first match is used, and the frame then goes to no CommandHandler.
                    if (pendingFrame.frame.cmdId == frame.cmdId && pendingFrame.frame.targetId == frame.sourceId
                            && pendingFrame.frame.sourceId == frame.targetId && frame.flag == 1) {

                        if(handle == null || handle.handle(frame, 1) == 0) {
                            // The removal inside the for-each is followed at once by return, so
                            // the iterator is never advanced after the list changes.
                            removePendingFrame(pendingFrame);
                        }
                        return;
                    }

                }

            }
        }

        synchronized (commandHandlers) {

            if (commandHandlers != null && commandHandlers.size() > 0) {

                // Every handler whose cmd_id equals the command and whose sub_id equals the flag
                // gets the frame, not only the first one.
                for(int i = 0;i < commandHandlers.size();i++){
                    if (commandHandlers.get(i).cmd_id == frame.cmdId && commandHandlers.get(i).sub_id == frame.flag) {
                        commandHandlers.get(i).handle(frame);
                    }
                }
            }

        }

    }
    /**
     * Writes at once without a pending entry, so there is no retry and any reply goes to the
     * CommandHandlers.
     */
    public void sendFrame(CommProtocol.Frame frame) {

        if (transport != null) {
            byte[] packet =CommProtocol.encodeFrame(frame);
            String out = String.format("Send(%d):",packet.length);
            for(byte c : packet) {
                out += String.format(" 0x%02x",c);
            }
            transport.write(packet);
        }
    }



    //把指令加入等待队列，直接采用超时发送机制，如果返回发送失败，继续采用此机制
    public int enqueueFrame(CommProtocol.Frame frame,ResponseHandler handler,int retry,int time_out)
    {
        // Always returns 0; the frame's first transmission comes from tick.
        addPendingFrame(new PendingFrame(frame,handler,retry,time_out));

        return 0;
    }

    /**
     * tick resends through this method, with the same CommProtocol.encodeFrame as sendFrame.
     */
    public void sendPacket(CommProtocol.Frame frame) {

        if (transport != null ) {

            byte[] payloadData =CommProtocol.encodeFrame(frame);

            transport.write(payloadData);
        }

    }

    /**
     * Writes the bytes as given, without CommProtocol framing.
     */
    public void sendRaw(byte[] rawData) {
        transport.write(rawData);
    }
}
