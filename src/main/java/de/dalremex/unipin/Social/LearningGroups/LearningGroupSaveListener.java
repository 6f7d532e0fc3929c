package de.dalremex.unipin.Social.LearningGroups;

import android.app.AlertDialog;
import android.util.Log;
import android.view.View;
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

/**
 * Save handler of the learning group edit dialog. A change is applied on the server by deleting
 * the group under its old name and then creating it again with the edited values.
 */
final class LearningGroupSaveListener implements android.view.View.OnClickListener
{
    final EditDialogShowListener owner;
    private final AlertDialog dialog;

    LearningGroupSaveListener(EditDialogShowListener editdialogshowlistener, AlertDialog alertdialog)
    {
        owner = editdialogshowlistener;
        dialog = alertdialog;
    }

    @Override
    public final void onClick(View view)
    {
        TextView textview = (TextView)dialog.findViewById(R.id.tvNewLearningGroupDialog_Info);
        EditText edittext = (EditText)dialog.findViewById(R.id.etNewLearningGroupDialog_TTL);
        EditText edittext1 = (EditText)dialog.findViewById(R.id.etNewLearningGroupDialog_Name);
        EditText edittext2 = (EditText)dialog.findViewById(R.id.etNewLearningGroupDialog_Room);
        // A TTL field that is empty or not a number counts as 0.
        int j;
        try
        {
            j = Integer.parseInt(edittext.getText().toString());
        }
        catch(NumberFormatException numberformatexception)
        {
            j = 0;
        }
        String room = edittext2.getText().toString();
        String name = edittext1.getText().toString();
        // Only talk to the server if anything has changed
        if(j != Integer.parseInt(owner.owner.item.getId()) || !room.equals(owner.owner.item.getDescription()) || !name.equals(owner.owner.item.getName()))
        {
            // Location starts as the group's current one and is replaced only when the room
            // changed and the server resolved it.
            double d = owner.owner.item.getLatitude();
            double d1 = owner.owner.item.getLongitude();
            int k = owner.owner.item.getFloor();
            if(!room.equals(owner.owner.item.getDescription()))
            {
                // Resolve a room alias to its room
                for(int i = 0; i < MapScrollApplication.localization.roomMap.getAliases().size(); i++)
                {
                    // There is no break, so if several aliases share the typed name the last one
                    // wins. With no match, the typed text is used as the room.
                    if(((RouteAlias)MapScrollApplication.localization.roomMap.getAliases().get(i)).name.equals(edittext2.getText().toString()))
                        room = ((RouteAlias)MapScrollApplication.localization.roomMap.getAliases().get(i)).room;
                }

                // The room lookup supplies the latitude, longitude and floor for the new room.
                String request = XmlRequestBuilder.buildFindRoomPositionRequest(room);
                String response = owner.owner.listActivity.network.postRequest(request, "/infoserver");
                Log.v("TAGTAG", response);
                LocationResponse locationresponse = XmlReader.parsePosition(response);
                // A null parse result is reported as server not available. The dialog stays open
                // and the stored group is left as it was.
                if(locationresponse == null)
                {
                    textview.setText("\nGetting room information failed: Server not available!\n");
                    textview.setVisibility(View.VISIBLE);
                    // -2 is WRAP_CONTENT, so the window resizes to fit the now visible info text.
                    dialog.getWindow().setLayout(-2, -2);
                    return;
                }
                for(LabeledValue labeledvalue : (ArrayList<LabeledValue>)locationresponse.getItems())
                {
                    // The first ERROR item aborts the save and shows its label; items of other
                    // kinds let the save go on.
                    if(labeledvalue.kind == MessageLevel.ERROR)
                    {
                        if(textview != null)
                        {
                            textview.setText((new StringBuilder("\n")).append(labeledvalue.label).append("\n").toString());
                            textview.setVisibility(View.VISIBLE);
                            dialog.getWindow().setLayout(-2, -2);
                        }
                        return;
                    }
                    if(labeledvalue.kind != MessageLevel.WARNING)
                    {
                        MessageLevel messagelevel = labeledvalue.kind;
                        MessageLevel messagelevel1 = MessageLevel.INFO;
                    }
                }

                d = locationresponse.latitude;
                d1 = locationresponse.longitude;
                k = locationresponse.floor;
            }
            // The delete is keyed by the old name from type, so it must run before type is
            // overwritten below.
            String deleteRequest = XmlRequestBuilder.buildDeleteLearningGroupRequest(IndoorNavMap.sha256(MapScrollApplication.activeAccount.username), MapScrollApplication.activeAccount.email, owner.owner.item.getName());
            ItemHolder itemholder = XmlReader.parseMetaData(owner.owner.listActivity.network.postRequest(deleteRequest, "/usermanager"));
            if(itemholder == null)
            {
                textview.setText("\nDelete failed: Server not available!\n");
                textview.setVisibility(View.VISIBLE);
                dialog.getWindow().setLayout(-2, -2);
                return;
            }
            for(LabeledValue labeledvalue1 : (ArrayList<LabeledValue>)itemholder.getItems())
            {
                if(labeledvalue1.kind == MessageLevel.ERROR)
                {
                    if(textview != null)
                    {
                        textview.setText((new StringBuilder("\n")).append(labeledvalue1.label).append("\n").toString());
                        textview.setVisibility(View.VISIBLE);
                        dialog.getWindow().setLayout(-2, -2);
                    }
                    return;
                }
                if(labeledvalue1.kind != MessageLevel.WARNING)
                {
                    MessageLevel messagelevel3 = labeledvalue1.kind;
                    MessageLevel messagelevel5 = MessageLevel.INFO;
                }
            }
            // A failed create puts the old group, deleted above, back on the server.
            String restoreRequest = XmlRequestBuilder.buildGenerateLearningGroupRequest(IndoorNavMap.sha256(MapScrollApplication.activeAccount.username), MapScrollApplication.activeAccount.email, owner.owner.item.getLatitude(), owner.owner.item.getLongitude(), owner.owner.item.getFloor(), owner.owner.item.getDescription(), Integer.parseInt(owner.owner.item.getId()), owner.owner.item.getName());
            // Room and name are read from the fields again. d, d1 and k hold the location chosen
            // above.
            String createRequest = XmlRequestBuilder.buildGenerateLearningGroupRequest(IndoorNavMap.sha256(MapScrollApplication.activeAccount.username), MapScrollApplication.activeAccount.email, d, d1, k, edittext2.getText().toString(), j, edittext1.getText().toString());
            ItemHolder itemholder1 = XmlReader.parseMetaData(owner.owner.listActivity.network.postRequest(createRequest, "/usermanager"));
            if(itemholder1 == null)
            {
                textview.setText("\nCreate failed: Server not available!\n");
                textview.setVisibility(View.VISIBLE);
                dialog.getWindow().setLayout(-2, -2);
                owner.owner.listActivity.network.postRequest(restoreRequest, "/usermanager");
                return;
            }
            for(LabeledValue labeledvalue2 : (ArrayList<LabeledValue>)itemholder1.getItems())
            {
                if(labeledvalue2.kind == MessageLevel.ERROR)
                {
                    if(textview != null)
                    {
                        textview.setText((new StringBuilder("\n")).append(labeledvalue2.label).append("\n").toString());
                        textview.setVisibility(View.VISIBLE);
                        dialog.getWindow().setLayout(-2, -2);
                    }
                    owner.owner.listActivity.network.postRequest(restoreRequest, "/usermanager");
                    return;
                }
                if(labeledvalue2.kind != MessageLevel.WARNING)
                {
                    MessageLevel messagelevel6 = labeledvalue2.kind;
                    MessageLevel messagelevel8 = MessageLevel.INFO;
                }
            }
            // The local copy is updated only after both server calls passed without error, so
            // every early return leaves it unchanged.
            // The groups drawn on the map follow the edit: the old entry goes, the new one is added.
            for(int i = MapScrollApplication.learningGroups.size() - 1; i >= 0; --i)
                if(((LearningGroupEntry) MapScrollApplication.learningGroups.get(i)).name.equals(owner.owner.item.getName()))
                    MapScrollApplication.learningGroups.remove(i);
            MapScrollApplication.learningGroups.add(new LearningGroupEntry(edittext1.getText().toString(), d, d1, k, edittext2.getText().toString(), j));
            owner.owner.item.setId(String.valueOf(j));
            owner.owner.item.setDescription(edittext2.getText().toString());
            owner.owner.item.setLatitude(d);
            owner.owner.item.setLongitude(d1);
            owner.owner.item.setFloor(k);
            owner.owner.item.setName(edittext1.getText().toString());
        }
        // This is also reached when nothing changed. Error returns above skip it, so the dialog
        // stays open and busy stays set.
        owner.owner.listActivity.busy = false;
        LearningGroupsListActivity.release();
        owner.owner.listActivity.refreshAdapter();
        dialog.dismiss();
    }
}
