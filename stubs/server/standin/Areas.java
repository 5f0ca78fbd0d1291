package standin;

/** The areas of the stand-in server, each with its path prefix. */
class Areas {

	static void register(StandInServer s) {
		Backend.register(s);
		Community.register(s);
		DoorServer.register(s);
	}
}
