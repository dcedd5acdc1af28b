package unnamed;

import android.os.Binder;

import com.eq_3.soap.MaxService;

/**
 * Binder that hands the bound MaxService to its client.
 */
public class MaxBinder extends Binder {

    private final MaxService service;

    public MaxBinder(MaxService service) {
        this.service = service;
    }

    public MaxService getService() {
        return service;
    }
}
