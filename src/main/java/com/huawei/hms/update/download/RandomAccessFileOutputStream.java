package com.huawei.hms.update.download;

import com.huawei.hms.utils.IoUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;

/**
 * OutputStream to write to a random access file. Allocates the file and truncates it when
 * instantiating. Uses RAF with "rwd" to guarantee data will be written on the fly.
 */
public class RandomAccessFileOutputStream extends OutputStream {
    private RandomAccessFile file;

    /**
     * "rwd" writes file content to storage synchronously. setLength pre-sizes the file to the
     * expected download size, extending or truncating it.
     */
    public RandomAccessFileOutputStream(File file, int size) {
        try {
            this.file = new RandomAccessFile(file, "rwd");
            this.file.setLength(size);
        } catch (FileNotFoundException e) {
            // The file was never opened here, so there is nothing to close.
            throw sneakyThrow(e);
        } catch (IOException e) {
            // The file was opened but could not be sized, so it is closed before rethrowing.
            IoUtils.closeQuietly(this.file);
            throw sneakyThrow(e);
        }
    }

    public void seek(long offset) throws IOException {
        file.seek(offset);
    }

    @Override
    public void close() throws IOException {
        file.close();
    }

    @Override
    public void write(int oneByte) throws IOException {
        // Routes single bytes through the array overload so subclasses that override it still see
        // every byte.
        write(new byte[] {(byte) oneByte}, 0, 1);
    }

    @Override
    public void write(byte[] buffer, int offset, int count) throws IOException {
        file.write(buffer, offset, count);
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is unchecked, so the exception is thrown as itself, while the RuntimeException
        // return type lets callers write "throw".
        throw (T) thrown;
    }
}
