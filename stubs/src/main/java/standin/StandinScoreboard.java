// Stand-in server: a scoreboard with objectives, teams and scores, and the sidebar it shows.
package standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.scoreboard.DisplaySlot;
import org.bukkit.scoreboard.Objective;
import org.bukkit.scoreboard.Score;
import org.bukkit.scoreboard.Scoreboard;
import org.bukkit.scoreboard.Team;

public final class StandinScoreboard implements Scoreboard {
    private final Map<String, Board> objectives = new LinkedHashMap<>();
    private final Map<String, Line> teams = new LinkedHashMap<>();

    @Override
    public Objective registerNewObjective(String name, String criteria, String displayName) {
        if (objectives.containsKey(name)) throw new IllegalArgumentException("An objective of name '" + name + "' already exists");
        Board board = new Board(displayName);
        objectives.put(name, board);
        return board;
    }

    @Override
    public Objective getObjective(String name) { return objectives.get(name); }

    @Override
    public Team registerNewTeam(String name) {
        if (teams.containsKey(name)) throw new IllegalArgumentException("Team name '" + name + "' is already in use");
        Line team = new Line(name);
        teams.put(name, team);
        return team;
    }

    @Override
    public Set<Team> getTeams() { return new LinkedHashSet<>(teams.values()); }

    /** The sidebar's title, then its entries from the highest score down, each through its team. */
    public List<String> sidebar() {
        List<String> lines = new ArrayList<>();
        for (Board board : objectives.values()) {
            if (board.slot != DisplaySlot.SIDEBAR) continue;
            lines.add(board.displayName);
            board.scores.entrySet().stream()
                    .sorted((a, b) -> Integer.compare(b.getValue(), a.getValue()))
                    .forEach(entry -> lines.add(teams.values().stream()
                            .filter(team -> team.entries.contains(entry.getKey()))
                            .map(team -> team.prefix).findFirst().orElse(entry.getKey())));
        }
        return lines;
    }

    private static final class Board implements Objective {
        private final String displayName;
        private final Map<String, Integer> scores = new LinkedHashMap<>();
        private DisplaySlot slot;

        private Board(String displayName) {
            this.displayName = displayName;
        }

        /**
         * Several objectives may hold the sidebar at once here, and sidebar() lists each; in
         * Bukkit, setting a slot displaces its previous objective.
         */
        @Override
        public void setDisplaySlot(DisplaySlot slot) { this.slot = slot; }

        @Override
        public Score getScore(String entry) {
            return score -> scores.put(entry, score);
        }
    }

    private final class Line implements Team {
        private final String name;
        private final Set<String> entries = new LinkedHashSet<>();
        private String prefix = "";

        private Line(String name) {
            this.name = name;
        }

        @Override
        public String getName() { return name; }

        /**
         * An entry may sit in several teams here; Bukkit removes it from its former team.
         */
        @Override
        public void addEntry(String entry) { entries.add(entry); }

        @Override
        public void setPrefix(String prefix) { this.prefix = prefix; }

        /**
         * The removed team still works here, whereas Bukkit throws IllegalStateException on later
         * calls.
         */
        @Override
        public void unregister() { teams.remove(name); }
    }
}
