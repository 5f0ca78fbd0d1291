package standin;

class Backend {

	static void register(StandInServer s) {
	}
}
