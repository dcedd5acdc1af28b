package unnamed;

/**
 * What Overview's dialogs act on: the house or room of the detail that opened them.
 */
public class SelectedItem {

    final DetailFragment detail;

    SelectedItem(DetailFragment detail) {
        this.detail = detail;
    }
}
