/*
 * Port 21 of the stand-ins, served by Apache FtpServer: the firmware server's FTP (FirmwareServer)
 * and the camera's own, to which the app uploads camera firmware as root (CameraUpgrade). Each
 * address gets one server and each stand-in adds its user to it, with its own home directory, so
 * where the two share an address, as in the tests, one server serves both.
 */
package standin;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.DefaultFtplet;
import org.apache.ftpserver.ftplet.FtpException;
import org.apache.ftpserver.ftplet.FtpRequest;
import org.apache.ftpserver.ftplet.FtpSession;
import org.apache.ftpserver.ftplet.FtpletResult;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

public class FtpStandIn {

    public static final int PORT = 21;
    private static final Map<String, FtpStandIn> SERVERS = new HashMap<>();

    private final UserManager users = new PropertiesUserManagerFactory().createUserManager();
    private final Map<String, Consumer<File>> uploads = new HashMap<>();
    private final FtpServer server;

    private FtpStandIn(String host) {
        FtpServerFactory factory = new FtpServerFactory();
        ListenerFactory listener = new ListenerFactory();
        listener.setServerAddress(host);
        listener.setPort(PORT);
        factory.addListener("default", listener.createListener());
        factory.setUserManager(users);
        factory.setFtplets(new HashMap<>(Collections.singletonMap("uploads", new DefaultFtplet() {
            @Override
            public FtpletResult onUploadEnd(FtpSession session, FtpRequest request) throws FtpException {
                Consumer<File> onUpload;
                synchronized (FtpStandIn.class) {
                    onUpload = uploads.get(session.getUser().getName());
                }
                if (onUpload != null) {
                    onUpload.accept((File) session.getFileSystemView().getFile(request.getArgument()).getPhysicalFile());
                }
                return FtpletResult.DEFAULT;
            }
        })));
        server = factory.createServer();
    }

    /** Lets name log in on host with password, into home; onUpload (may be null) gets each file it stores. */
    public static synchronized void addUser(String host, String name, String password, File home,
                                            Consumer<File> onUpload) throws IOException {
        FtpStandIn ftp = SERVERS.get(host);
        try {
            if (ftp == null) {
                ftp = new FtpStandIn(host);
                ftp.server.start();
                SERVERS.put(host, ftp);
            }
            BaseUser user = new BaseUser();
            user.setName(name);
            user.setPassword(password);
            user.setHomeDirectory(home.getPath());
            user.setAuthorities(Collections.singletonList(new WritePermission()));
            ftp.users.save(user);
        } catch (FtpException e) {
            throw new IOException(e);
        }
        ftp.uploads.put(name, onUpload);
    }

    /** Removes the user; the server on host stops with its last user. */
    public static synchronized void removeUser(String host, String name) {
        FtpStandIn ftp = SERVERS.get(host);
        if (ftp == null) return;
        try {
            ftp.users.delete(name);
            ftp.uploads.remove(name);
            if (ftp.users.getAllUserNames().length > 0) return;
        } catch (FtpException ignored) {
        }
        ftp.server.stop();
        SERVERS.remove(host);
    }
}
