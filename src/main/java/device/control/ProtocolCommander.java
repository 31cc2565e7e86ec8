/*
 * Static helpers that build status-request frames (command 4, sent from host id 0 to a given
 * device) and hand them to the ProtocolService singleton. getDeviceStatus blocks its caller on a
 * semaphore until the service calls the response handler, either with a matching reply or with a
 * failure once the retries run out. requestDeviceStatus passes the caller's own handler instead
 * and returns at once. testConnectionQuality repeats the blocking call and counts the failures.
 */
package device.control;

import com.aldafen.protocol.protocol.CommProtocol;
import com.aldafen.protocol.protocol.CommProtocolCmd;

import java.util.concurrent.Semaphore;

/**
 * 协议工具类，提供简单有效的调用方法
  */
public class ProtocolCommander {
    public static final String TAG = "CommProtocolCommon";

    public static CommProtocolCmd.DeviceInfo lastStatus = null;

    /**
     * Firmware versions of the camera (device 1) and the motor (device 4), set once both are read.
     */
    public static VersionInfo versionInfo = null;

    public static class VersionInfo {
        public int cameraVersion;
        public int motorVersion;
    }

    /**
     * 同步获取设备状态
     * @param deveice_id 设备ID
     * @param retry 重试次数
     * @param time_delta 发送数据包时间间隔
     * @return 如果设备存在并能够接收状态则返回设备状态信息,否则返回null
     */
    public static CommProtocolCmd.DeviceInfo getDeviceStatus(final int deveice_id, int retry, int time_delta)
    {
        String message = "getDeviceStatus1: deveice_id = "+deveice_id+",retry = " + retry +",time_delta = " + time_delta;

        //用于处理异步消息， 直到消息返回再退出执行
        final Semaphore commandMutex = new Semaphore(0);

        //用于返回执行结果
        final int[] resultMsg = new int[1];

        ProtocolService protocolService = ProtocolService.getInstance();

        CommProtocol.Frame frame = new CommProtocol.Frame();
        // Single-element arrays let the anonymous handler store its results, since it may only
        // capture effectively final locals.
        final CommProtocolCmd.DeviceInfo[] devInfo = {null};
        frame.payload = null;
        frame.flag = 0;
        frame.cmdId = 4; //获取设备状态指令
        frame.targetId = deveice_id;
        frame.sourceId = 0; //主机id为0

        //处理设备返回的状态
        ProtocolService.ResponseHandler handler = new ProtocolService.ResponseHandler(){
            @Override
            public  int handle(CommProtocol.Frame responseFrame, int result){

                resultMsg[0] = result;
                // result is 1 for a matched reply and 0 when ProtocolService gives up after the
                // last retry, in which case devInfo stays null.
                if (result == 1)
                {
                    devInfo[0] = new CommProtocolCmd.DeviceInfo(responseFrame.payload);

                    String info = "getDeviceStatus1 get: device_id = "+responseFrame.sourceId + String.format(" firmware version(0x%08x)",devInfo[0].firstInt) + " product_code("+new String( devInfo[0].thirdBytes)+":"+new String( devInfo[0].fourthBytes)+")";

                }

                // Releasing on both outcomes is what ends the wait below; returning 0 tells
                // ProtocolService that the request is finished, so it drops the pending entry.
                commandMutex.release();

                return 0;
            }
        };

        if (protocolService == null)
        {
            return null;
        }
        //发送指令，设备返回状态后，上层的回调函数会被调用
        protocolService.enqueueFrame(frame, handler,retry,time_delta);

        //等待指令返回后继续执行
        try {
            // The timeout failure comes from tick on the service's timer thread, so calling this
            // method from that thread would block the very release it waits for.
            commandMutex.acquire();
        } catch (InterruptedException e) {
            e.printStackTrace();
            Thread.currentThread().interrupt();
            return null;
        }

        // Overwritten on every call that is not interrupted, with null after a failure.
        lastStatus = devInfo[0];


        return devInfo[0];
    }

    /**
     * 异步请求设备状态，需要指定返回回调函数
     * @param deveice_id 设备ID
     * @param retry 重试次数
     * @param time_delta 发送数据包时间间隔
     * @param handler 用户返回处理函数
     */
    public static void requestDeviceStatus(int deveice_id,int retry,int time_delta,ProtocolService.ResponseHandler handler)
    {

        String message = "getDeviceStatus2:deveice_id = "+deveice_id+",retry = " + retry +",time_delta = " + time_delta;

        ProtocolService protocolService = ProtocolService.getInstance();

        CommProtocol.Frame frame = new CommProtocol.Frame();
        frame.payload = null;
        frame.flag = 0;
        frame.cmdId = 4; //获取设备状态指令
        frame.targetId = deveice_id;
        frame.sourceId = 0; //主机id为0

        //发送指令，设备返回状态后，上层的回调函数会被调用
        protocolService.enqueueFrame(frame, handler,retry,time_delta);

    }

    /**
     * 测试设备连接质量
     * @param device_id 设备ID
     * @return 如果测试的情况下错误指令的数量小于1/5的测试次数，则认为设备的通信质量良好，否则不佳
     */
    public static boolean testConnectionQuality(int device_id)
    {
        // With retry 1 and a 200 ms timeout, each attempt sends one frame and waits about 200 ms
        // (40 ticks of 5 ms) before counting as failed.
        int for_loop_test_count = 50;
        int err_count = 0;
        while(for_loop_test_count-- > 0)
        {
            if (getDeviceStatus(device_id,1,200) == null) {
                err_count++;
                // The loop stops after the eleventh failure, already past the limit; the 1/5 rule
                // means fewer than 10 failures out of 50, so exactly 10 failures fails the test.
                if (err_count > 10)
                {
                    break;
                }
            }
        }
        String message = "testConnectionQuality error counter = "+err_count;

        if (err_count < 10)
        {
            return true;
        }


        return false;
    }


}
