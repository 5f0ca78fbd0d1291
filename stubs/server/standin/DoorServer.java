package standin;

class DoorServer {

	static void register(StandInServer s) {
	}
}
