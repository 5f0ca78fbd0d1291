package standin;

class Community {

	static void register(StandInServer s) {
	}
}
