package org.synorel.ibt.delivery.cacheproxy.client;

import java.awt.BorderLayout;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;

/**
 * Panel of the cache proxy window that lists the packages being fetched into the cache, one row
 * per package: its (masked) id, what the fetch is doing, how much is left, and when it expires.
 */
public class CPFetchPanel extends JPanel implements CacheProxyFetchListener {

    private static final long serialVersionUID = 1L;

    private static final String[] COLUMNS = {"Package", "Status", "Items left", "% left", "Expires", "Info"};

    private final DefaultTableModel model = new DefaultTableModel(COLUMNS, 0) {
        private static final long serialVersionUID = 1L;

        @Override
        public boolean isCellEditable(int row, int column) {
            return false;
        }
    };

    /** Row of each package, by package id, in the order the packages were listed. */
    private final Map<String, PackageDetail> packages = new LinkedHashMap<String, PackageDetail>();

    public CPFetchPanel() {
        super(new BorderLayout());
        JTable table = new JTable(model);
        table.setFillsViewportHeight(true);
        add(new JScrollPane(table), BorderLayout.CENTER);
    }

    /** What the panel shows of one package. */
    public static class PackageDetail {

        private final String packageID;
        private String status = "Waiting";
        private int itemsLeft;
        private int percentLeft = 100;
        private Date expiryDate;
        private String info = "";

        PackageDetail(String packageID) {
            this.packageID = packageID;
        }

        /** The package id as shown to the staff: all but its last four characters hidden. */
        public static String getMaskedPackageID(String packageID) {
            if (packageID == null || packageID.length() <= 4) {
                return packageID;
            }
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < packageID.length() - 4; i++) {
                sb.append('*');
            }
            return sb.append(packageID.substring(packageID.length() - 4)).toString();
        }

        Object[] toRow() {
            return new Object[] {getMaskedPackageID(packageID), status, itemsLeft, percentLeft, expiryDate, info};
        }
    }

    private interface Change {
        void apply(PackageDetail detail);
    }

    /** Applies a change to a package's row on the event thread, adding the row if it is new. */
    private void update(final String packageID, final Change change) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                PackageDetail detail = packages.get(packageID);
                if (detail == null) {
                    detail = new PackageDetail(packageID);
                    packages.put(packageID, detail);
                    model.addRow(detail.toRow());
                }
                change.apply(detail);
                int row = indexOf(packageID);
                Object[] values = detail.toRow();
                for (int col = 0; col < values.length; col++) {
                    model.setValueAt(values[col], row, col);
                }
            }
        });
    }

    private int indexOf(String packageID) {
        int row = 0;
        for (String id : packages.keySet()) {
            if (id.equals(packageID)) {
                return row;
            }
            row++;
        }
        return -1;
    }

    private void setStatus(String packageID, final String status) {
        update(packageID, new Change() {
            public void apply(PackageDetail detail) {
                detail.status = status;
            }
        });
    }

    public void setPackagesToFetch(List<String> packageIDs) {
        for (String packageID : packageIDs) {
            setStatus(packageID, "Waiting");
        }
    }

    public void packageFetchStarting(String packageID, final int totalItems, final boolean isRestart) {
        update(packageID, new Change() {
            public void apply(PackageDetail detail) {
                detail.status = isRestart ? "Loading" : "Fetching";
                detail.itemsLeft = totalItems;
                detail.percentLeft = 100;
            }
        });
    }

    public void packageFetchSuspended(String packageID) {
        setStatus(packageID, "Suspended");
    }

    public void packageFetchResumed(String packageID) {
        setStatus(packageID, "Fetching");
    }

    public void packageFetchCompleted(String packageID) {
        update(packageID, new Change() {
            public void apply(PackageDetail detail) {
                detail.status = "Cached";
                detail.itemsLeft = 0;
                detail.percentLeft = 0;
            }
        });
    }

    public void numberOfItemsRemaining(String packageID, final int items) {
        update(packageID, new Change() {
            public void apply(PackageDetail detail) {
                detail.itemsLeft = items;
            }
        });
    }

    public void percentageOfTotalRemanining(String packageID, final int percent) {
        update(packageID, new Change() {
            public void apply(PackageDetail detail) {
                detail.percentLeft = percent;
            }
        });
    }

    public void fetchCompleted() {
    }

    public void updatePackageExpiry(String packageID, final Date expiryDate) {
        update(packageID, new Change() {
            public void apply(PackageDetail detail) {
                detail.expiryDate = expiryDate;
            }
        });
    }

    public void updatePackageInfo(String packageID, final String displayString) {
        update(packageID, new Change() {
            public void apply(PackageDetail detail) {
                detail.info = displayString;
            }
        });
    }

    public void packageNotAvailableOnServer(String packageID) {
        setStatus(packageID, "Not available on server");
    }

    public void packageDownloadError(String packageID) {
        setStatus(packageID, "Download error");
    }
}
