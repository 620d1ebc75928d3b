package in.mivinor.messages.adapter;

import androidx.recyclerview.widget.DiffUtil;

import in.mivinor.messages.model.Message;

import java.util.List;
import java.util.Objects;

/**
 * Rows are the same message when their ids match. A row is redrawn when anything it shows has
 * changed: the text, the edited or spam state, the thumbs-up count, the file or the time.
 */
public class MessageDiffCallback extends DiffUtil.Callback {
    private final List<Message> oldList;
    private final List<Message> newList;

    public MessageDiffCallback(List<Message> oldList, List<Message> newList) {
        this.oldList = oldList;
        this.newList = newList;
    }

    @Override
    public int getOldListSize() {
        return oldList.size();
    }

    @Override
    public int getNewListSize() {
        return newList.size();
    }

    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        return oldList.get(oldItemPosition).equals(newList.get(newItemPosition));
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        Message oldMessage = oldList.get(oldItemPosition);
        Message newMessage = newList.get(newItemPosition);
        return Objects.equals(oldMessage.getMessage(), newMessage.getMessage())
                && oldMessage.isMessageEdited() == newMessage.isMessageEdited()
                && oldMessage.isSpam() == newMessage.isSpam()
                && oldMessage.getSpam_count() == newMessage.getSpam_count()
                && Objects.equals(oldMessage.getEmoji(), newMessage.getEmoji())
                && Objects.equals(oldMessage.getFileUrl(), newMessage.getFileUrl())
                && Objects.equals(oldMessage.getTimestamp(), newMessage.getTimestamp());
    }
}
