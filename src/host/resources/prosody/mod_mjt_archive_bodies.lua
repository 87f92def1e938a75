-- The user archive keeps only messages with a body, as the app's server did: ChatMamManager reads
-- every archived chat message as its JSON body (receipts and invitations have none).
module:hook("archive-should-store", function (event)
	if not event.stanza:get_child("body") then
		event.reason = "no body";
		return false;
	end
end, 10);
