package com.quavator.networksnes;

import java.io.File;
import java.util.Comparator;

/**
 * The entries of a file listing and the orders it can be sorted in.
 */
public class FileListing {

    public enum SortOrder {
        BY_NAME,
        NEWEST_FIRST;

        /**
         * Folders come before files; within each, by name or newest first.
         */
        Comparator<FileEntry> comparator() {
            return new Comparator<FileEntry>() {
                @Override
                public int compare(FileEntry a, FileEntry b) {
                    if (a.isDirectory() != b.isDirectory()) return a.isDirectory() ? -1 : 1;
                    if (SortOrder.this == NEWEST_FIRST && a.file.lastModified() != b.file.lastModified()) {
                        return Long.compare(b.file.lastModified(), a.file.lastModified());
                    }
                    return a.getName().compareToIgnoreCase(b.getName());
                }
            };
        }
    }

    public static class FileEntry {
        private final File file;
        private final String name;

        /**
         * name is what the list shows: the file's name, or ".." for the parent folder.
         */
        public FileEntry(File file, String name) {
            this.file = file;
            this.name = name;
        }

        public boolean isDirectory() {
            return file.isDirectory();
        }

        public String getPath() {
            return file.getAbsolutePath();
        }

        public String getName() {
            return name;
        }
    }
}
