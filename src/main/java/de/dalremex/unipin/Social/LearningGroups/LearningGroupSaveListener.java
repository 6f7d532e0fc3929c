/*
 * Saves the learning-group edit dialog. It reads the TTL, name and room fields, and if any of them
 * differs from the stored item, it replaces the group on the server by deleting the old entry and
 * creating a new one. A changed room is first resolved through the room aliases and then looked up
 * on the info server for latitude, longitude and floor; otherwise the item's current position is
 * kept. Each server step stops the save on a null response or an ERROR message, shows that message
 * in the dialog's info view and leaves the dialog open. Success, or no change at all, clears the
 * list activity's busy flag, releases the list, refreshes the adapter and dismisses the dialog.
 */
package de.dalremex.unipin.Social.LearningGroups;

import android.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.TextView;

import de.dalremex.unipin.Main.IndoorNavMap;
import de.dalremex.unipin.Main.MapScrollApplication;
import de.dalremex.unipin.routing.RouteAlias;
import de.dalremex.unipin.R;
import de.dalremex.unipin.Util.ItemHolder;
import de.dalremex.unipin.Util.LabeledValue;
import de.dalremex.unipin.Util.MessageLevel;
import de.dalremex.unipin.Util.XmlReader;
import de.dalremex.unipin.Util.XmlRequestBuilder;

import java.util.ArrayList;

final class LearningGroupSaveListener implements android.view.View.OnClickListener
{
    /**
     * owner.owner supplies both the edited item and the list activity, whose network object posts
     * every request in this class.
     */
    final EditDialogShowListener owner;
    private final AlertDialog dialog;

    LearningGroupSaveListener(EditDialogShowListener owner, AlertDialog dialog)
    {
        this.owner = owner;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view)
    {
        // The views are looked up on every click, so the values read are whatever the user has
        // typed at that moment.
        TextView infoView = (TextView)dialog.findViewById(R.id.tvNewLearningGroupDialog_Info);
        EditText ttlField = (EditText)dialog.findViewById(R.id.etNewLearningGroupDialog_TTL);
        EditText nameField = (EditText)dialog.findViewById(R.id.etNewLearningGroupDialog_Name);
        EditText roomField = (EditText)dialog.findViewById(R.id.etNewLearningGroupDialog_Room);
        int ttl;
        try
        {
            // A blank or non-numeric TTL falls into the catch below and becomes 0. For example,
            // "abc" gives 0, which is then compared with the stored TTL like any other number.
            ttl = Integer.parseInt(ttlField.getText().toString());
        }
        catch(NumberFormatException e)
        {
            ttl = 0;
        }
        String room = roomField.getText().toString();
        String name = nameField.getText().toString();
        // Only talk to the server if anything has changed
        if(ttl != Integer.parseInt(owner.owner.item.getTtl()) || !room.equals(owner.owner.item.getRoom()) || !name.equals(owner.owner.item.getName()))
        {
            // Starts from the item's stored position; these three values are replaced below only
            // when the room text differs.
            double latitude = owner.owner.item.getLatitude();
            double longitude = owner.owner.item.getLongitude();
            int floor = owner.owner.item.getFloor();
            if(!room.equals(owner.owner.item.getRoom()))
            {
                // Resolve a room alias to its room
                for(int i = 0; i < MapScrollApplication.localization.roomMap.getAliases().size(); i++)
                {
                    // The loop does not stop at the first hit, so if several aliases share the
                    // typed name, the last one's room wins. With no match, the typed text itself
                    // is sent as the room.
                    if(((RouteAlias)MapScrollApplication.localization.roomMap.getAliases().get(i)).name.equals(roomField.getText().toString()))
                        room = ((RouteAlias)MapScrollApplication.localization.roomMap.getAliases().get(i)).room;
                }

                String request = XmlRequestBuilder.buildFindRoomPositionRequest(room);
                // The room lookup goes to /infoserver, while the delete and create below go to
                // /usermanager.
                String response = owner.owner.listActivity.network.postRequest(request, "/infoserver");
                Log.v("TAGTAG", response);
                // A null parse result is reported as the server being unreachable.
                LocationResponse location = XmlReader.parsePosition(response);
                if(location == null)
                {
                    infoView.setText("\nGetting room information failed: Server not available!\n");
                    infoView.setVisibility(View.VISIBLE);
                    dialog.getWindow().setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                    return;
                }
                // A single ERROR item aborts the save before anything on the server has been
                // changed; items of other levels are ignored.
                for(LabeledValue roomMessage : (ArrayList<LabeledValue>)location.getItems())
                {
                    if(roomMessage.kind == MessageLevel.ERROR)
                    {
                        if(infoView != null)
                        {
                            infoView.setText("\n" + roomMessage.label + "\n");
                            infoView.setVisibility(View.VISIBLE);
                            dialog.getWindow().setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                        }
                        return;
                    }
                }

                latitude = location.latitude;
                longitude = location.longitude;
                floor = location.floor;
            }
            // The delete is keyed by the item's old name, so it must run before the item is
            // overwritten below.
            String deleteRequest = XmlRequestBuilder.buildDeleteLearningGroupRequest(IndoorNavMap.sha256(MapScrollApplication.activeAccount.username), MapScrollApplication.activeAccount.passwordHash, owner.owner.item.getName());
            // The username is sent as its SHA-256 hash together with the stored password hash; the
            // create and restore requests use the same pair.
            ItemHolder deleteResult = XmlReader.parseMetaData(owner.owner.listActivity.network.postRequest(deleteRequest, "/usermanager"));
            if(deleteResult == null)
            {
                infoView.setText("\nDelete failed: Server not available!\n");
                infoView.setVisibility(View.VISIBLE);
                dialog.getWindow().setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                return;
            }
            // An ERROR here returns before any create is sent and before the local item is
            // touched.
            for(LabeledValue deleteMessage : (ArrayList<LabeledValue>)deleteResult.getItems())
            {
                if(deleteMessage.kind == MessageLevel.ERROR)
                {
                    if(infoView != null)
                    {
                        infoView.setText("\n" + deleteMessage.label + "\n");
                        infoView.setVisibility(View.VISIBLE);
                        dialog.getWindow().setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                    }
                    return;
                }
            }
            // A failed create puts the old group, deleted above, back on the server.
            String restoreRequest = XmlRequestBuilder.buildGenerateLearningGroupRequest(IndoorNavMap.sha256(MapScrollApplication.activeAccount.username), MapScrollApplication.activeAccount.passwordHash, owner.owner.item.getLatitude(), owner.owner.item.getLongitude(), owner.owner.item.getFloor(), owner.owner.item.getRoom(), Integer.parseInt(owner.owner.item.getTtl()), owner.owner.item.getName());
            // Room and name are read from the fields again. latitude, longitude and floor hold the location chosen
            // above.
            String createRequest = XmlRequestBuilder.buildGenerateLearningGroupRequest(IndoorNavMap.sha256(MapScrollApplication.activeAccount.username), MapScrollApplication.activeAccount.passwordHash, latitude, longitude, floor, roomField.getText().toString(), ttl, nameField.getText().toString());
            // The new group carries the typed TTL, the field texts and the location chosen above.
            // For example, editing only the name keeps the old latitude, longitude and floor.
            ItemHolder createResult = XmlReader.parseMetaData(owner.owner.listActivity.network.postRequest(createRequest, "/usermanager"));
            if(createResult == null)
            {
                infoView.setText("\nCreate failed: Server not available!\n");
                infoView.setVisibility(View.VISIBLE);
                dialog.getWindow().setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                // The restore is posted without parsing its reply, and the method returns with the
                // create failure still shown.
                owner.owner.listActivity.network.postRequest(restoreRequest, "/usermanager");
                return;
            }
            for(LabeledValue createMessage : (ArrayList<LabeledValue>)createResult.getItems())
            {
                if(createMessage.kind == MessageLevel.ERROR)
                {
                    if(infoView != null)
                    {
                        infoView.setText("\n" + createMessage.label + "\n");
                        infoView.setVisibility(View.VISIBLE);
                        dialog.getWindow().setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                    }
                    owner.owner.listActivity.network.postRequest(restoreRequest, "/usermanager");
                    return;
                }
            }
            // The local copy is updated only after both server calls passed without error, so
            // every early return leaves it unchanged.
            // The groups drawn on the map follow the edit: the old entry goes, the new one is added.
            for(int i = MapScrollApplication.learningGroups.size() - 1; i >= 0; --i)
                if(((LearningGroupEntry) MapScrollApplication.learningGroups.get(i)).name.equals(owner.owner.item.getName()))
                    MapScrollApplication.learningGroups.remove(i);
            // The new map entry takes the field texts read again at this point, which match what
            // the create request sent.
            MapScrollApplication.learningGroups.add(new LearningGroupEntry(nameField.getText().toString(), latitude, longitude, floor, roomField.getText().toString(), ttl));
            // The TTL is stored back as a string, the same form that parseInt reads on the next
            // save.
            owner.owner.item.setTtl(String.valueOf(ttl));
            owner.owner.item.setRoom(roomField.getText().toString());
            owner.owner.item.setLatitude(latitude);
            owner.owner.item.setLongitude(longitude);
            owner.owner.item.setFloor(floor);
            // The name is set last, after the loop above has matched map entries against the old
            // name.
            owner.owner.item.setName(nameField.getText().toString());
        }
        // This point is reached after a successful save or when nothing changed. Every error path
        // returns earlier, so busy stays set and the dialog stays open for another try.
        owner.owner.listActivity.busy = false;
        LearningGroupsListActivity.release();
        // Refreshing after the setters makes the list show the edited values.
        owner.owner.listActivity.refreshAdapter();
        dialog.dismiss();
    }
}
