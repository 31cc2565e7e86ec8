/*
 * Feeds encoded frames straight to ProtocolService's parser to check how it tells the reply to a
 * pending request apart from a command meant for the registered handlers. A reply has to swap the
 * request's source and target, carry the same command and have flag 1. Any other frame goes to a
 * handler registered for its command and flag, if there is one.
 */
package device.control;

import static org.junit.Assert.assertEquals;

import com.aldafen.protocol.protocol.CommProtocol;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** Matching of gimbal replies to pending requests, fed as SendTask feeds the parser. */
public class ProtocolServiceTest {

    /**
     * The payload carries the command id, so a received frame shows which one it came from.
     */
    private static CommProtocol.Frame frame(int source, int target, int cmdId, int flag) {
        CommProtocol.Frame frame = new CommProtocol.Frame();
        frame.sourceId = source;
        frame.targetId = target;
        frame.cmdId = cmdId;
        frame.flag = flag;
        frame.payload = new byte[]{(byte) cmdId};
        return frame;
    }

    @Test
    public void onlyASwappedSameCommandReplyAnswersThePendingRequestOthersGoToHandlers() {
        ProtocolService service = ProtocolService.getInstance();
        List<CommProtocol.Frame> replies = new ArrayList<>();
        List<CommProtocol.Frame> commands = new ArrayList<>();
        // One handler for command 9 with flag 0 and one with flag 1.
        for (int flag = 0; flag < 2; flag++) {
            service.addCommandHandler(new ProtocolService.CommandHandler(9, flag) {
                @Override
                public int handle(CommProtocol.Frame cmdFrame) {
                    commands.add(cmdFrame);
                    return 0;
                }
            });
        }
        // The pending request goes from 1 to 2 with command 9 and flag 0.
        service.enqueueFrame(frame(1, 2, 9, 0), new ProtocolService.ResponseHandler() {
            @Override
            public int handle(CommProtocol.Frame cmdFrame, int result) {
                replies.add(cmdFrame);
                return 0;
            }
        }, 3, 1000);

        // Unswapped ids send this frame to the flag 1 handler, the swapped frame with flag 0 goes
        // to the flag 0 handler, and command 8 has no handler, which gives no reply and two
        // commands.
        service.protocol.parse(CommProtocol.encodeFrame(frame(1, 2, 9, 1)));
        service.protocol.parse(CommProtocol.encodeFrame(frame(2, 1, 9, 0)));
        service.protocol.parse(CommProtocol.encodeFrame(frame(2, 1, 8, 1)));
        assertEquals(0, replies.size());
        assertEquals(2, commands.size());

        // Swapped ids, command 9 and flag 1 answer the request, and no handler sees the frame.
        service.protocol.parse(CommProtocol.encodeFrame(frame(2, 1, 9, 1)));
        assertEquals(1, replies.size());
        assertEquals(9, replies.get(0).payload[0]);
        assertEquals(2, commands.size());

        // The same frame again finds no request pending, so the flag 1 handler gets it.
        service.protocol.parse(CommProtocol.encodeFrame(frame(2, 1, 9, 1)));
        assertEquals(1, replies.size());
        assertEquals(3, commands.size());
        assertEquals(1, commands.get(2).flag);
    }
}
