/*
 * Base for tests that drive the plug-in through StandInServer commands. Each test enables the
 * server, attaches a log handler that keeps WARNING messages, and detaches that handler after
 * disabling the server. Check.flag logs "name failed message" as a warning, so flags counts a
 * player's failures by that prefix. data looks up the plug-in's PlayerData for a named player.
 */
package ret.tawny.truthful;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;

import ret.tawny.standin.StandInServer;
import ret.tawny.truthful.data.PlayerData;

/** Runs each test against the plug-in enabled in the stand-in server, keeping the warnings it logs. */
public abstract class PluginTest {

    protected final StandInServer server = new StandInServer();
    protected final List<String> warnings = new ArrayList<>();
    /**
     * Keeps only WARNING records, the level Check.flag writes, and their raw message text.
     */
    private final Handler warningCollector = new Handler() {
        @Override
        public void publish(LogRecord record) {
            if (record.getLevel() == Level.WARNING) {
                warnings.add(record.getMessage());
            }
        }

        @Override
        public void flush() {
        }

        @Override
        public void close() {
        }
    };

    @BeforeEach
    void startServer() throws Exception {
        server.enable();
        // Added after enable because getInstance is set only in onEnable.
        Truthful.getInstance().getLogger().addHandler(warningCollector);
    }

    @AfterEach
    void stopServer() {
        server.disable();
        Truthful.getInstance().getLogger().removeHandler(warningCollector);
    }

    /** Types the commands into the server. */
    protected void run(String... commands) throws InterruptedException {
        for (String command : commands) {
            server.execute(command);
        }
    }

    protected PlayerData data(String player) {
        return Truthful.getInstance().getDataManager().getPlayerData(server.getPlayer(player));
    }

    /** How many warnings say that the player failed the check. */
    protected long flags(String player, String check) {
        // A prefix match, so the check name alone matches whatever message text follows it.
        return warnings.stream().filter(line -> line.startsWith(player + " failed " + check)).count();
    }
}
