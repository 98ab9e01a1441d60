package unnamed;

/**
 * A confirm or menu callback: the dialog or menu that holds it runs execute when the row is chosen.
 */
public interface Action {
    void execute();
}
