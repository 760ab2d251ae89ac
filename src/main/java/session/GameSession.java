package session;

/** The stage session under the name the guides use. */
public class GameSession extends model.Session {
}
