package componente;

import java.util.Vector;

import javax.swing.AbstractListModel;

/**
 * A list model backed by a Vector. Each mutator changes the vector first and then fires the
 * matching added, changed or removed event for that single index.
 */
public class EddyListModel extends AbstractListModel{

    Vector vector = new java.util.Vector();

    public int getSize() {
        return vector.size();
    }

    public Object getElementAt(int index) {
        return vector.get(index);
    }

    public void addElement(Object element){
        vector.add(element);
        // The new element sits at size - 1 after the add. Listeners are notified only after the
        // vector holds it.
        fireIntervalAdded(this, vector.size() - 1, vector.size() - 1);
    }

    public void addElementAt(int index, Object element){
        vector.add(index, element);
        fireIntervalAdded(this, index, index);
    }

    public void setElementAt(int index, Object element){
        vector.setElementAt(element, index);
        fireContentsChanged(this, index, index);
    }

    public void removeElement(int index){
        vector.remove(index);
        fireIntervalRemoved(this, index, index);
    }
}
