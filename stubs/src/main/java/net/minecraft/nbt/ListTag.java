// Stand-in for the host (Minecraft 1.20.1 / Forge): NBT list of tags of one type.
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

public class ListTag extends AbstractList<Tag> implements Tag {
    private final List<Tag> list = new ArrayList<>();
    private byte type = TAG_END;

    public ListTag() {
    }

    public byte getElementType() {
        return list.isEmpty() ? TAG_END : type;
    }

    private void accept(Tag tag) {
        if (tag == null) {
            throw new NullPointerException("null tag in list");
        }
        if (!list.isEmpty() && tag.getId() != type) {
            throw new UnsupportedOperationException("list of type " + type + " cannot take tag of type " + tag.getId());
        }
        type = tag.getId();
    }

    @Override
    public Tag get(int index) {
        return list.get(index);
    }

    /**
     * With one element this lets the type change, while the game keeps the type and throws.
     */
    @Override
    public Tag set(int index, Tag tag) {
        Tag old = list.get(index);
        if (list.size() > 1 && tag.getId() != type) {
            throw new UnsupportedOperationException("list of type " + type + " cannot take tag of type " + tag.getId());
        }
        type = tag.getId();
        return list.set(index, tag);
    }

    @Override
    public void add(int index, Tag tag) {
        accept(tag);
        list.add(index, tag);
    }

    @Override
    public Tag remove(int index) {
        return list.remove(index);
    }

    @Override
    public int size() {
        return list.size();
    }

    public CompoundTag m_128728_(int index) {
        if (index >= 0 && index < list.size() && list.get(index) instanceof CompoundTag c) {
            return c;
        }
        return new CompoundTag();
    }

    /**
     * A non-string element gives an empty string here, while the game gives that element's text
     * form.
     */
    public String m_128778_(int index) {
        if (index >= 0 && index < list.size() && list.get(index) instanceof StringTag s) {
            return s.m_7916_();
        }
        return "";
    }

    @Override
    public byte getId() {
        return TAG_LIST;
    }

    @Override
    public ListTag m_6426_() {
        ListTag copy = new ListTag();
        for (Tag t : list) {
            copy.add(t.m_6426_());
        }
        return copy;
    }

    @Override
    public String m_7916_() {
        return toString();
    }

    @Override
    public void write(DataOutput out) throws IOException {
        out.writeByte(getElementType());
        out.writeInt(list.size());
        for (Tag t : list) {
            t.write(out);
        }
    }

    /**
     * No size or depth quota is charged here, unlike the game's reader.
     */
    static ListTag readList(DataInput in) throws IOException {
        byte elementType = in.readByte();
        int n = in.readInt();
        ListTag result = new ListTag();
        for (int i = 0; i < n; i++) {
            result.add(Tag.read(elementType, in));
        }
        return result;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("[");
        for (int i = 0; i < list.size(); i++) {
            sb.append(i == 0 ? "" : ",").append(list.get(i));
        }
        return sb.append(']').toString();
    }
}
